/*
 * Decodes a login response that comes in two layers. The message is a URL query string whose
 * result parameter is encrypted with the NEConfig key, and the decrypted text is again a query
 * string carrying token, username and aliasuser. These values back the getters and the exposed
 * URSMailAccount.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;

import java.util.Map;

public class RLogin extends ErrorResult implements Exposed {

    @SerializedKey("token")
    private String token;

    @SerializedKey("username")
    private String username;

    @SerializedKey("ssn")
    private String ssn;

    @Override
    public void onResponseDecoded() throws URSException {
        // parseFail starts as true, so a missing or unparseable layer at any level ends in the
        // exception below.
        boolean parseFail = true;

        Map<String, String> result = Commons.parseURLQueryParam(getMessage());
        if (result != null) {
            String encrypted = result.get("result");
            if (!TextUtils.isEmpty(encrypted)) {
                result = Commons.parseURLQueryParam(CryptoUtil.decrypt(encrypted, NEConfig.getKey()));
                if (result != null) {
                    token = result.get("token");
                    // The field names differ from the keys. ssn takes "username" and username
                    // takes "aliasuser", so getUsername returns the alias.
                    ssn = result.get("username");
                    username = result.get("aliasuser");
                    // Success needs a non-empty token and alias, while ssn may be empty. For
                    // example, token=t&username=a with no aliasuser still throws 1007.
                    parseFail = !Commons.notEmpty(token, username);
                }
            }
        }

        if (parseFail) {
            throw URSException.ofIO(1007, "解析登录返回数据失败");
        }
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getSSN() {
        return ssn;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * @see Exposed#getExposedData(boolean)
     */
    @Override
    public Object getExposedData(boolean forMessage) {
        // A new account is built on every call, from ssn, alias and token in that order.
        return new URSMailAccount(ssn, username, token);
    }
}
