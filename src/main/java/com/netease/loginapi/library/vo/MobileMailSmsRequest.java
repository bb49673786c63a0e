package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;

/**
 * 申请手机号邮箱(混合注册)的短信验证码。
 */
public class MobileMailSmsRequest extends RequestParams {

    private transient String mobile;
    private transient int flag;

    /**
     * @param mobile 手机号码，即手机号邮箱的前缀
     * @param flag   验证码用途标识
     */
    public MobileMailSmsRequest(String mobile, int flag) {
        super(true);
        this.mobile = mobile;
        this.flag = flag;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.vertifyMobileNumber(mobile)) {
            tellInvalidParam("Invalid Mobile Number");
        }
        appendParameter("mobile", mobile);
        appendParameter("flag", flag);
    }
}
