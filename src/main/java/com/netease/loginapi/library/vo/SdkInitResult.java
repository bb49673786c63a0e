/*
 * Decodes the SDK init response. For code 201 with an rk value, rk is RSA-decrypted with the
 * client private key to give a session key. That session key decrypts the message into JSON
 * holding id, key and sign, and the signature is then checked against the server public key.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.RsaUtil;

import org.json.JSONObject;

/**
 * 1. code:201,message:encrypted text<br/>
 * encrypted text:  <name,value> is like <id,xxx>, <key,xxxx>, <sign,xxxx>
 */
public class SdkInitResult extends BaseResult {

    /**
     * rk
     */
    @SerializedKey("rk")
    private String randomKey;

    private transient String sdkId;
    private transient String sdkKey;
    private transient String sdkSign;

    public String getSdkId() {
        return sdkId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    /**
     * Returns false if any of the three values is empty. Otherwise it checks sdkSign as an RSA
     * signature over id followed by key, so id "a" and key "b" check "ab".
     */
    public boolean verifySignature() {
        if (!Commons.notEmpty(sdkId, sdkKey, sdkSign)) {
            return false;
        }
        return RsaUtil.verifySignature(NEConfig.getURSServerPublicKey(), sdkSign, sdkId + sdkKey);
    }

    @Override
    public void onResponseDecoded() throws URSException {
        // Any other code, or an empty rk, returns without parsing and leaves the id and key null.
        if (getCode() != 201 || TextUtils.isEmpty(randomKey))
            return;

        try {
            String sessionKey = RsaUtil.decryptWithPrivateKey(randomKey, NEConfig.getURSClientPrivateKey());
            String decryptedData = CryptoUtil.decrypt(getMessage(), sessionKey);
            JSONObject json = new JSONObject(decryptedData);
            sdkId = json.optString("id");
            sdkKey = json.optString("key");
            sdkSign = json.optString("sign");
            if (!verifySignature()) {
                throw URSException.ofIO(1023, "验证Sdk Init签名信息失败");
            }
        } catch (URSException e) {
            throw e;
        } catch (Exception e) {
            throw URSException.ofIO(1006, "解密Init数据失败");
        }
    }
}
