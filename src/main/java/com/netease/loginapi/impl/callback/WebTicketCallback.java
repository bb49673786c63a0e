/*
 * Turns a token-to-ticket reply into an authorized URL. The three constructor values are kept
 * unchanged and handed, with the reply, to RToken2Ticket.buildAuthorizedUrl. Results of any other
 * type are ignored.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * Result of the token-to-ticket exchange: builds the authorized URL from the ticket and the
 * values the app gave with the call, so the app gets the WebTicket.
 */
public class WebTicketCallback extends BaseCommsCallback {

    /**
     * The app gives these with the call, and only handleResponse reads them.
     */
    private final String url;
    private final String url2;
    private final String domain;

    public WebTicketCallback(String url, String url2, String domain) {
        this.url = url;
        this.url2 = url2;
        this.domain = domain;
    }

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RToken2Ticket) {
            ((RToken2Ticket) result).buildAuthorizedUrl(url, url2, domain);
        }
        return false;
    }
}
