/*
 * Request that trades a shared-login ticket for this product's token. It sends the device uniqueID
 * and the ticket, and refuses an empty ticket before sending.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 以共享登录的ticket换取本产品的token。
 */
public class ExchangeTokenRequest extends RequestParams {

    private transient String ticket;

    /**
     * @param ticket 共享登录列表中的ticket
     */
    public ExchangeTokenRequest(String ticket) {
        super(true);
        this.ticket = ticket;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(ticket)) {
            tellInvalidParam("Ticket is empty");
        }
        // Reached only with a non-empty ticket, since tellInvalidParam throws.
        appendParameter("ticket", ticket);
    }
}
