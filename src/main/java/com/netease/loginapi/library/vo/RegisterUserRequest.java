/*
 * Builds the registration request for either an email account or a mobile-mail account. Each
 * constructor fills one of the two info fields. onPreSerialize picks the branch from whichever is
 * non-null, checks its fields with Commons and appends them. Passwords are always appended as
 * Md5Util.md5 of the given text.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Md5Util;

/**
 * 注册邮箱帐号或手机号邮箱(混合注册)帐号。密码以MD5发送。
 */
public class RegisterUserRequest extends RequestParams {

    /**
     * Both fields are transient; their values reach the request through the appendParameter calls
     * in onPreSerialize. Passing null to a constructor leaves both null, which ends in the
     * "Register info is null" branch.
     */
    private transient EmailUserRegInfo emailInfo;
    private transient MobileUserRegInfo mobileInfo;

    public RegisterUserRequest(EmailUserRegInfo emailInfo) {
        super(true);
        this.emailInfo = emailInfo;
    }

    public RegisterUserRequest(MobileUserRegInfo mobileInfo) {
        super(true);
        this.mobileInfo = mobileInfo;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // emailInfo is tested first, and the branches never combine, since each constructor sets
        // only one field.
        if (emailInfo != null) {
            if (!Commons.notEmpty(emailInfo.getUsername(), emailInfo.getPassword())) {
                tellInvalidParam("用户名/密码不可为空");
            }
            if (!Commons.vertifyMobileNumber(emailInfo.getMobile())) {
                tellInvalidParam("Invalid Mobile Number");
            }
            if (!Commons.notEmpty(emailInfo.getSmsCode())) {
                tellInvalidParam("Sms code is empty");
            }
            appendParameter("username", emailInfo.getUsername());
            appendParameter("password", Md5Util.md5(emailInfo.getPassword()));
            appendParameter("mobile", emailInfo.getMobile());
            appendParameter("smscode", emailInfo.getSmsCode());
        } else if (mobileInfo != null) {
            if (!Commons.vertifyMobileNumber(mobileInfo.getMobile())) {
                tellInvalidParam("Invalid Mobile Number");
            }
            if (!Commons.notEmpty(mobileInfo.getSmsCode(), mobileInfo.getPassword())) {
                tellInvalidParam("Invalid Parameters");
            }
            appendParameter("mobile", mobileInfo.getMobile());
            appendParameter("password", Md5Util.md5(mobileInfo.getPassword()));
            appendParameter("smscode", mobileInfo.getSmsCode());
        } else {
            tellInvalidParam("Register info is null");
        }
    }
}
