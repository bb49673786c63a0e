/*
 * Carries the url, url2 and domain needed to turn a web ticket into an authorized URL. It also
 * picks up values while the request runs: applyTaskResult copies the ticket from an earlier
 * AQUIRE_WEB_TICKET result, and onPreSerialize reads the current product.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.http.ParameterHook;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.SerializeCallback;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public class PTicket2Url implements Reserved, ParameterHook, SerializeCallback, Parameterizable {

    private String url;
    private String url2;
    private String domain;

    // Dynamic
    private String ticket;
    private String product;

    public PTicket2Url(String url, String url2, String domain) {
        this.url = url;
        this.url2 = url2;
        this.domain = domain;
    }

    @Override
    public void applyTaskResult(URSAPI method, Object result) {
        // Only AQUIRE_WEB_TICKET results are read. For that method the result must be an
        // RToken2Ticket, or the cast throws ClassCastException.
        if (URSAPI.AQUIRE_WEB_TICKET == method) {
            this.ticket = ((RToken2Ticket) result).ticket;
        }
    }

    @Override
    public void onPreSerialize() {
        // The product is read at serialization time rather than in the constructor, so it matches
        // NEConfig when the request is sent.
        this.product = NEConfig.getProduct();
    }

    @Override
    public List<NameValuePair> onSerialized(List<NameValuePair> params) {
        return null;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
