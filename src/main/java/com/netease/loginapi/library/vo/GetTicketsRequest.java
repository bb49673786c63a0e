/*
 * Request with no input of its own: it sends only the device uniqueID added by the constructor.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.RequestParams;

/**
 * 查询本机已登录帐号的ticket列表(共享登录)。只带设备的uniqueID，以SDK的id识别产品。
 */
public class GetTicketsRequest extends RequestParams {

    public GetTicketsRequest() {
        super(true);
    }
}
