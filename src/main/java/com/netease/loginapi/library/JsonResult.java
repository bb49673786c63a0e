/*
 * Base of JSON replies: code and message are mapped from the reply under their SerializedKey
 * names, and subclasses add their own fields. code has no setter, so only that mapping sets it;
 * message can also be replaced through setMessage.
 */
package com.netease.loginapi.library;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;

/**
 * A JSON reply of the service: {"code":..., "message":...} and the fields of a subclass.
 * JsonResponseReader accepts it only with an accepted code, then calls {@link #onResponseDecoded()}.
 */
public abstract class JsonResult {

    /**
     * Stays 0 unless the reply sets it.
     */
    @SerializedKey("code")
    private int code;

    @SerializedKey("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Called once the reply is read and its code accepted; a subclass decodes its data here.
     */
    public void onResponseDecoded() throws URSException {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[code:" + getCode() + ", message:" + getMessage() + "]";
    }
}
