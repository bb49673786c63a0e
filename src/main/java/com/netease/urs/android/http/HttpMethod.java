/*
 * Only GET and POST exist, and each constant's name field equals its enum name.
 */
package com.netease.urs.android.http;

/**
 * 支持的请求方式，name是写入请求行的方法名
 */
public enum HttpMethod {

    GET("GET"),
    POST("POST");

    public final String name;

    HttpMethod(String name) {
        this.name = name;
    }
}
