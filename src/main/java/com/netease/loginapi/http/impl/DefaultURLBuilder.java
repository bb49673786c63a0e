/*
 * Builds request URLs by joining a fixed NEConfig host with a path: HOST for plain URLs and
 * HTTPS_HOST for secure ones.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.URLBuilder;

public class DefaultURLBuilder implements URLBuilder {

    @Override
    public String getURL(String path) {
        return joinUrl(NEConfig.HOST, path);
    }

    @Override
    public String getHttpsURL(String path) {
        return joinUrl(NEConfig.HTTPS_HOST, path);
    }

    /**
     * 拼接主机与路径，路径缺少开头的"/"时补上
     */
    public static String joinUrl(String host, String path) {
        // For host "H" and path "login" the result is "H/login". A path already starting with "/"
        // is appended unchanged, and so is a null path.
        if (path != null && !path.startsWith("/")) {
            path = "/" + path;
        }
        return host + path;
    }
}
