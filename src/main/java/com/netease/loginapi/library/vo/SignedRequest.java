/*
 * A request whose onPreSerialize appends device-bound signature parameters. These are uniqueID,
 * uniqueID_cf, a ctt timestamp and a URL-encoded RSA sign made with the client private key.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.RsaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 带签名的请求
 */
public class SignedRequest extends RequestParams {

    public SignedRequest(){
        super(false);
    }

    private String buildSignParams() {
        long timestamp = System.currentTimeMillis();

        // The same timestamp is signed and sent as ctt, so the signed text can be rebuilt from the
        // parameters.
        String sign = buildSign(timestamp, true);
        // If no signature can be made, none of the four signature parameters is appended.
        if (sign == null) {
            return null;
        }
        String uniqueID = DeviceUtil.getDeviceUniqueId(NELoginAPIFactory.getInstance().getApplicationContext());
        appendParameter("uniqueID", uniqueID)
                .appendParameter("uniqueID_cf", uniqueID)
                .appendParameter("ctt", timestamp)
                .appendParameter("sign", sign);

        return null;
    }

    /**
     * @see com.netease.loginapi.library.RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        buildSignParams();
    }

    /**
     * Returns true only when NEConfig holds both an id and a key.
     */
    public boolean isConfigured() {
        String id = NEConfig.getId();
        String key = NEConfig.getKey();
        return Commons.notEmpty(id, key);
    }
    
    /**
     * Signs the device id twice followed by the timestamp, so "d" at 1700 signs "dd1700". It
     * returns null when the private key or device id is empty, or when UTF-8 encoding throws. With
     * encode set, the URL-encoded form is returned.
     */
    private String buildSign(long timestamp,boolean encode){
    	String privateKey = NEConfig.getURSClientPrivateKey();
        String uniqueId = DeviceUtil.getDeviceUniqueId(URSdk.getContext());
        if (Commons.notEmpty(privateKey, uniqueId)) {
            String sign = RsaUtil.sign(privateKey, String.format("%s%s%s", uniqueId,uniqueId, timestamp));
            try {
                return encode? URLEncoder.encode(sign, "utf-8") : sign;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }
}
