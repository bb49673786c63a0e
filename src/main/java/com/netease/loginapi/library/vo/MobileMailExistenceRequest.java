/*
 * Passes the mobile number to SmsCodeRequest unchanged; validation and the sent parameter are
 * inherited.
 */
package com.netease.loginapi.library.vo;

/**
 * 查询手机号邮箱(混合注册)帐号是否存在。参数同{@link SmsCodeRequest}。
 */
public class MobileMailExistenceRequest extends SmsCodeRequest {

    public MobileMailExistenceRequest(String mobile) {
        super(mobile);
    }
}
