/*
 * Request asking whether a mail account exists. It carries the device's uniqueID from construction
 * and adds the address at serialization, after the SDK id check.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 查询邮箱帐号是否存在。是否合法由服务判断(UserExistenceQueryResult.EMAIL_USER_ILLEGAL)，这里只拒绝空值。
 */
public class EmailExistenceRequest extends RequestParams {

    private transient String username;

    /**
     * @param username 邮箱地址
     */
    public EmailExistenceRequest(String username) {
        super(true);
        this.username = username;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(username)) {
            tellInvalidParam("Email is empty");
        }
        // Reached only after the check passes; serializing again just replaces the same pair.
        appendParameter("username", username);
    }
}
