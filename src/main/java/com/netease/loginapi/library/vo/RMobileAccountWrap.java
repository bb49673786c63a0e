/*
 * Wraps the response to mobile registration or binding. On code 201 the decrypted message is
 * mapped onto a URSAccount, which is then exposed.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;

/**
 * 手机注册／绑定 返回数据包装
 */
public class RMobileAccountWrap extends BaseResult implements Exposed {
	private transient URSAccount mobileAccount;

	public URSAccount getMobileAccount() {
		return mobileAccount;
	}

    @Override
	public void onResponseDecoded() {
        super.onResponseDecoded();
        // Only code 201 carries account data. Any other code leaves mobileAccount null and raises
        // no error.
        if (getCode() == 201) {

            String message = getDecryptMessage();
            mobileAccount = Commons.fromUrlQuery(message, URSAccount.class);
            // A null or invalid account throws IO URSException 1023, and the text records whether
            // the account was null.
            if (mobileAccount == null || !mobileAccount.validate()) {
                throw URSException.ofIO(1023,
                        "Parse Code Vertify Result Fail[" + (mobileAccount == null) + "]");

            }
            Trace.p(getClass(), "SmsVertifyResult:%s", message);
        }
	}

	/**
	 * @see Exposed#getExposedData(boolean)
	 */
	@Override
	public Object getExposedData(boolean forMessage) {
		return mobileAccount;
	}
}
