/*
 * Checks the QR authorization input before the QR_AUTH request is posted. The constructor keeps
 * the scanned content and the token. execute runs under the QR_AUTH key: it throws when either
 * value is empty and otherwise returns null, which lets the request go on.
 */
package com.netease.loginapi.impl.task;

import android.text.TextUtils;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AbstractHttpPretask;

/**
 * Runs before the QR_AUTH post: the authorization can only proceed with both values the call
 * was given (QrLoginRequest takes scanResult as the scanned QR content and token as the login token
 * that authorizes it); otherwise it is refused before anything is sent.
 */
public class QrAuthPretask extends AbstractHttpPretask {

    private final String scanResult;
    private final String token;

    public QrAuthPretask(String scanResult, String token) {
        this.scanResult = scanResult;
        this.token = token;
    }

    @Override
    public URSAPI getKey() {
        return URSAPI.QR_AUTH;
    }

    /**
     * @return null: the task only checks
     * @throws URSException IO 1003 when the QR content or the token is empty
     */
    @Override
    public Object execute() throws URSException {
        // The scan result is checked first, so a call with both values empty reports the invalid
        // scan result, not the token.
        if (TextUtils.isEmpty(scanResult)) {
            throw URSException.ofIO(1003, "QR Scan result invalid");
        }
        if (TextUtils.isEmpty(token)) {
            throw URSException.ofIO(1003, "Token invalid, QR auth needs a login token");
        }
        return null;
    }
}
