/*
 * Holds one mobile number. onPreSerialize runs the parent step, checks the number with
 * Commons.vertifyMobileNumber and appends it as mobile.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;

/**
 * 申请短信验证码(登录、手机注册、邮箱注册共用，用途由请求的路径区分)。
 */
public class SmsCodeRequest extends RequestParams {

    private transient String mobile;

    public SmsCodeRequest(String mobile) {
        super(true);
        this.mobile = mobile;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // Subclasses that call super.onPreSerialize first inherit this check before they add their
        // own parameters.
        if (!Commons.vertifyMobileNumber(mobile)) {
            tellInvalidParam("Invalid Mobile Number");
        }
        appendParameter("mobile", mobile);
    }
}
