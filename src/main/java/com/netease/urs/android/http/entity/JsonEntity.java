/*
 * Three ways to get the JSON text, all ending in the same StringEntity constructor.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.JsonParameter;
import com.netease.urs.android.http.RawBody;

/**
 * JSON body, sent as application/json in utf-8.
 */
public class JsonEntity extends StringEntity {

    public JsonEntity(String json) {
        super(json, "application/json", "utf-8");
    }

    public JsonEntity(JsonParameter parameter) {
        // toJson runs once here, and the stored bytes do not follow later changes to parameter.
        this(parameter.toJson());
    }

    public JsonEntity(RawBody rawBody) {
        this(rawBody.getRawBody());
    }
}
