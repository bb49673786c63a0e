package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseResult;

/**
 * 申请短信验证码的结果：只有code与message(201与411为接受的code)。
 */
public class SmsCodeResult extends BaseResult {
}
