/*
 * Decrypts the SSO ticket response with the NEConfig key and parses the JSON into a list of
 * SSOTicket. A TypeToken subclass keeps the element type available despite generic erasure.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SSOTicket;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.json.SJson;
import com.netease.loginapi.util.json.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RSSOTickets extends BaseResult implements Exposed {

    private  transient List<SSOTicket> tickets;

    public List<SSOTicket> getTickets() {
        // Callers get an empty list instead of null, so they never need a null check.
        return tickets == null ? new ArrayList<SSOTicket>(0) : tickets;
    }

    @Override
    public void onResponseDecoded() throws URSException {
        String decrypted = CryptoUtil.decrypt(getMessage(), NEConfig.getKey());

        TypeToken<List<SSOTicket>> type = new TypeToken<List<SSOTicket>>(){};
        this.tickets =  SJson.fromJson(decrypted, type);
    }

    @Override
    public Object getExposedData(boolean forMessage) {
        // For messages the list is serialized back to JSON. Otherwise the list object itself is
        // returned.
        if (forMessage) {
            return SJson.toJson(getTickets());
        }
        return getTickets();
    }
}
