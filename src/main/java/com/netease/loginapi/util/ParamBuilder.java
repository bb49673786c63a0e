/*
 * Collects key=value pairs in call order, joins them with "&" in toString, and hands that joined
 * text and a key to CryptoUtil.encrypt in sign.
 */
package com.netease.loginapi.util;

import com.netease.urs.android.http.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ParamBuilder {
    private List<String> params = new ArrayList<String>();

    public ParamBuilder add(String key, Object val) {
        // Keys and values are inserted as-is with no escaping, and a null value becomes an empty
        // string, so add("a",1).add("b",null) gives "a=1&b=".
        params.add(key + "=" + (val == null ? "" : val.toString()));
        return this;
    }

    public String sign(String key) {
        return CryptoUtil.encrypt(toString(), key);
    }

    @Override
    public String toString() {
        return StringUtils.join("&", params);
    }
}
