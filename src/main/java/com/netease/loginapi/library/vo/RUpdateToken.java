/*
 * Decodes the login-token refresh response. The message is always decrypted with the NEConfig key.
 * Code 202 means no update is needed, and the decrypted text replaces the message. Any other code
 * must yield a NewToken that passes vertify.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.json.SJson;

/**
 * 更新login token,token返回数据
 */
public class RUpdateToken extends BaseResult implements Exposed {

    private transient NewToken newToken;

    /**
     * 返回码指示不需要更新{@value}
     */
    public static final int CODE_NO_NEED_UPDATE = 202;

    public NewToken getNewToken() {
        return newToken;
    }

    @Override
    public void onResponseDecoded() throws URSException {
        String decrypted = CryptoUtil.decrypt(getMessage(), NEConfig.getKey());
        if (getCode() != RUpdateToken.CODE_NO_NEED_UPDATE) {
            newToken = SJson.fromJson(decrypted, NewToken.class);
            // A failed parse or check throws IO URSException 1023, so after a non-202 decode
            // newToken is always set and valid.
            if (newToken == null || !newToken.vertify()) {
                throw URSException.ofIO(1023, "解析返回的Token数据失败");
            }
        } else {
            // On 202, newToken stays null, so getExposedData returns null.
            setMessage(decrypted);
        }
    }

    @Override
    public Object getExposedData(boolean forMessage) {
        return newToken;
    }


}
