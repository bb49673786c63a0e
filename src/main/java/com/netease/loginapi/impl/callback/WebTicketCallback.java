package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * Result of the token-to-ticket exchange: builds the authorized URL from the ticket and the
 * values the app gave with the call, so the app gets the WebTicket.
 */
public class WebTicketCallback extends BaseCommsCallback {

    private final String uid;
    private final String pwd;
    private final String cookieName;

    public WebTicketCallback(String uid, String pwd, String cookieName) {
        this.uid = uid;
        this.pwd = pwd;
        this.cookieName = cookieName;
    }

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RToken2Ticket) {
            ((RToken2Ticket) result).buildAuthorizedUrl(uid, pwd, cookieName);
        }
        return false;
    }
}
