/*
 * Builds an SMS-code login request. onPreSerialize checks the mobile number, the device unique id
 * and the code, then sends smscode, mobile and the two LoginOptions query flags. A null options
 * argument is replaced with a default LoginOptions, so the flags can always be read.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;

public class SmsLoginRequest extends RequestParams {

	private transient String mobile;
	private transient String smsCode;
	private transient LoginOptions options;

	public SmsLoginRequest(String smsCode, String mobile, LoginOptions options) {
		super(true);
		this.smsCode = smsCode;
		this.mobile = mobile;
		this.options = options == null ? new LoginOptions() : options;
	}

	@Override
	public void onPreSerialize() {
		super.onPreSerialize();
		if (!Commons.vertifyMobileNumber(mobile)) {
			tellInvalidParam("Invalid Mobile Number");
		}
		// The device id is only checked for being non-empty here and is not appended as a
		// parameter.
		String uuid = DeviceUtil.getDeviceUniqueId(URSdk.getContext());
		if (!Commons.notEmpty(uuid, smsCode)) {
			tellInvalidParam("Invalid Parameters");
		}

		appendParameter("smscode", smsCode);
		appendParameter("mobile", mobile);
		appendParameter("loginException", options.abnormalQueryFlag);
		appendParameter("needLeakInfo", options.leakQueryFlag);
	}

}
