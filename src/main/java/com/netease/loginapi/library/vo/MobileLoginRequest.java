/*
 * Builds the parameters for a login with a mobile number and password. The constructor only stores
 * the inputs, and onPreSerialize validates them and appends them just before serialization.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.Md5Util;

public class MobileLoginRequest extends RequestParams {

    private transient String mobile;
    private transient String password;
    private transient LoginOptions loginOptions;

    public MobileLoginRequest(String mobile,
                              String password,
                              LoginOptions loginOptions) {
        super(true);
        this.mobile = mobile;
        this.password = password;
        // A null options object is replaced by a default LoginOptions, so onPreSerialize can read
        // its flags without a null check.
        this.loginOptions = loginOptions ==null?new LoginOptions():loginOptions;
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

        // The device id is checked here but never appended. The check fails when either the id or
        // the password is empty.
        String uuid = DeviceUtil.getDeviceUniqueId(URSdk.getContext());
        if (!Commons.notEmpty(uuid, password)) {
            tellInvalidParam("Invalid UUID or Empty Password");
        }

        // Only the MD5 digest of the password is appended, never the plain text.
        appendParameter("password", Md5Util.md5(password));
        appendParameter("mobile", mobile);

        // The two option flags go out under the keys loginException and needLeakInfo.
        appendParameter("loginException",loginOptions.abnormalQueryFlag);
        appendParameter("needLeakInfo",loginOptions.leakQueryFlag);
    }
}
