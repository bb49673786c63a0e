/*
 * Static helpers that join name-value pairs into a query string, attach it to a URL, and pick the
 * HTTP or HTTPS address for a function name according to NEConfig.https().
 */
package com.netease.loginapi.http.tool;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.impl.DefaultURLBuilder;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.StringUtils;

import java.util.Collection;

public class UrlUtils {

    /**
     * 按请求方式处理参数，目前不做任何处理。
     */
    public static void prepareRequest(HttpRequest req, String url, Object params) {
        switch (req.getMethod()) {
        default:
            break;
        }
    }

    public static String appendQueryParams(String url, Collection<NameValuePair> params) {
        String appendQuery = buildQueryString(params);
        if (!StringUtils.isEmpty(appendQuery)) {
            // A URL that already holds "?" or "&" gets the new pairs after "&", otherwise after
            // "?"; for example "a.do" with the pair x=1 gives "a.do?x=1".
            if (url.contains("&") || url.contains("?")) {
                return url + "&" + appendQuery;
            }
            return url + "?" + appendQuery;
        }
        return url;
    }

    public static String buildQueryString(Collection<NameValuePair> params) {
        if (params == null) {
            return null;
        }

        int i = 0;
        String[] parts = new String[params.size()];
        for (NameValuePair param : params) {
            // Names and values are joined as they stand, with no encoding applied here.
            String part = param.getName() + "=" + param.getValue();
            parts[i++] = part;
        }

        return StringUtils.join("&", parts);
    }

    public static String buildUrl(String function) {
        return NEConfig.https() ? new DefaultURLBuilder().getHttpsURL(function) : new DefaultURLBuilder().getURL(function);
    }
}
