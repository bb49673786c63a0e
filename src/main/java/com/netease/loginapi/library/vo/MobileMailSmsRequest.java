/*
 * Extends SmsCodeRequest with an int flag: the parent validates and appends the mobile number
 * first, and flag is appended after it.
 */
package com.netease.loginapi.library.vo;

/**
 * 申请手机号邮箱(混合注册)的短信验证码：{@link SmsCodeRequest}的参数加上flag。
 */
public class MobileMailSmsRequest extends SmsCodeRequest {

    private transient int flag;

    /**
     * @param mobile 手机号码，即手机号邮箱的前缀
     * @param flag   验证码用途标识
     */
    public MobileMailSmsRequest(String mobile, int flag) {
        super(mobile);
        this.flag = flag;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendParameter("flag", flag);
    }
}
