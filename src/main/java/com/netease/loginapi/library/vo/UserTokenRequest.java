/*
 * Builds the parameters for calls made with a stored user token. It sends the token, the device
 * IP, the username from NEConfig and the config version saved on the device.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.Files;

public class UserTokenRequest extends RequestParams {

    private String userToken;

    public UserTokenRequest(String userToken) {
        super(true);
        this.userToken = userToken;
    }

    /**
     * @see com.netease.loginapi.library.RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        Context applicationContext = URSdk.getContext();
        String username = NEConfig.getUserName();
        if (TextUtils.isEmpty(userToken)) {
            // An empty or null token is reported through tellInvalidParam.
            tellInvalidParam("Token is empty, have you login?");
        }
        appendParameter("token", userToken);
        appendParameter("userip", DeviceUtil.getIpAddress2(applicationContext));
        // A null username is sent as an empty string.
        appendParameter("username", username == null ? "" : username);
        appendParameter("configVersion", readConfigVersion(applicationContext));
    }

    /**
     * Loads the "local_config" JSON into a LocalConfig and returns its version, or 0 when nothing
     * could be loaded.
     */
    private static long readConfigVersion(Context applicationContext) {
        LocalConfig localConfig = Files.LocalStorage.loadJson(applicationContext, "local_config", LocalConfig.class);
        if (localConfig != null) {
            return localConfig.getConfigVersion();
        }
        return 0;
    }
}
