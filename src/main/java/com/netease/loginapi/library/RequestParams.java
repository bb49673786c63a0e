/*
 * Collects a request's parameters and shapes them into two form fields during serialization.
 * Subclasses and callers add pairs with appendParameter. The serializer then calls onPreSerialize,
 * which fills id from NEConfig, and work, which turns the pairs into the encrypted params field.
 * Invalid input makes these hooks throw an unchecked URSException, which stops serialization
 * there.
 */
package com.netease.loginapi.library;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.ParamBuilder;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldInterceptor;
import com.netease.urs.android.http.utils.parameter.SerializeCallback;
import com.netease.urs.android.http.utils.parameter.annotation.FormParam;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a request to the sign-in service. The pairs added with
 * {@link #appendParameter(String, Object)} travel as one field, params: "k1=v1&k2=v2" encrypted
 * with the request's own AES key when one is set, else with the SDK key (NEConfig.getKey()).
 * Beside it goes id, the SDK id (NEConfig.getId()), which must be there unless the id check is
 * disabled.
 */
public class RequestParams implements Parameterizable, SerializeCallback, FieldInterceptor {

    @FormParam("id")
    private String id;

    @FormParam("params")
    private String params;

    /**
     * A LinkedHashMap keeps pairs in the order they were first added, which is also the order they
     * are written into params.
     */
    private transient final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    /**
     * True by default. disableIDCheck turns it off, and then id keeps whatever setId gave it, or
     * stays null.
     */
    private transient boolean idCheck = true;
    /**
     * Takes precedence over the SDK key in work whenever it is non-null.
     */
    private transient String aesKey;
    private transient Object[] constructArgs;

    public RequestParams() {
        this(false);
    }

    /**
     * @param withDeviceInfo true adds the device's uniqueID to the parameters at once
     */
    public RequestParams(boolean withDeviceInfo) {
        if (withDeviceInfo) {
            appendParameter("uniqueID", DeviceUtil.getDeviceUniqueId(URSdk.getContext()));
        }
    }

    /**
     * A null value is not added; a name added again keeps its place and takes the new value.
     */
    public RequestParams appendParameter(String name, Object value) {
        if (value != null) {
            parameters.put(name, value);
        }
        return this;
    }

    /**
     * @return the value added under the name as text, or null
     */
    public String queryParam(String name) {
        Object value = parameters.get(name);
        return value == null ? null : value.toString();
    }

    public RequestParams disableIDCheck() {
        this.idCheck = false;
        return this;
    }

    public RequestParams setId(String id) {
        this.id = id;
        return this;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getAesKey() {
        return aesKey;
    }

    protected void saveConstructArgs(Object... args) {
        this.constructArgs = args;
    }

    protected Object getArg(int index) {
        // A missing array or an index past its end reads as null: with two saved args, getArg(2)
        // returns null.
        return constructArgs == null || index >= constructArgs.length ? null : constructArgs[index];
    }

    /**
     * Refuses the request before anything is sent.
     */
    protected void tellInvalidParam(String message) throws URSException {
        throw URSException.ofIO(1003, message);
    }

    /**
     * Takes the SDK id; without one (the SDK is not initialized) the request is refused.
     */
    @Override
    public void onPreSerialize() {
        if (idCheck) {
            // The id is always taken from NEConfig here, replacing any value given to setId.
            id = NEConfig.getId();
            if (TextUtils.isEmpty(id)) {
                tellInvalidParam("SDK id is empty, init the SDK first");
            }
        }
    }

    @Override
    public List<NameValuePair> onSerialized(List<NameValuePair> params) {
        return params;
    }

    /**
     * Writes the params field: the added pairs, encrypted.
     */
    @Override
    public String work(Field field, String name, Object value) {
        // Only the params field declared on RequestParams is rewritten; every other field gets
        // null from here.
        if (!"params".equals(name) || field.getDeclaringClass() != RequestParams.class) {
            return null;
        }
        ParamBuilder builder = new ParamBuilder();
        // Pairs go to the builder in map order: if uniqueID was added before username, uniqueID
        // comes first.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        String key = aesKey != null ? aesKey : NEConfig.getKey();
        try {
            return builder.sign(key);
        } catch (Exception e) {
            // The failure becomes IO error 1006 with the cause's message.
            throw URSException.ofIO(1006, "Encrypt params failed:" + e.getMessage());
        }
    }

    @Override
    public boolean addNullValue() {
        return false;
    }

    @Override
    public String toString() {
        // Only parameter names are listed, so values stay out of logs.
        return "id:" + id + "\n" + "params:" + new ArrayList<String>(parameters.keySet());
    }
}
