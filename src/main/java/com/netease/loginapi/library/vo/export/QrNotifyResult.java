/*
 * A BaseResult that exposes itself as its data, for messages and otherwise alike, since
 * getExposedData ignores forMessage.
 */
package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;

/**
 * 扫码登录授权/确认(/services/qrcodenotify)的结果：只有code与message，它本身交给回调。
 */
public class QrNotifyResult extends BaseResult implements Exposed {

    @Override
    public Object getExposedData(boolean forMessage) {
        return this;
    }
}
