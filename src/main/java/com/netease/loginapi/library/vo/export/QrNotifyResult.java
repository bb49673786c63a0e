package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.library.BaseResult;

/**
 * 扫码登录授权/确认(/services/qrcodenotify)的结果：只有code与message。
 */
public class QrNotifyResult extends BaseResult {
}
