package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;

/**
 * 查询手机号邮箱(混合注册)帐号是否存在。
 */
public class MobileMailExistenceRequest extends RequestParams {

    private transient String mobile;

    public MobileMailExistenceRequest(String mobile) {
        super(true);
        this.mobile = mobile;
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
    }
}
