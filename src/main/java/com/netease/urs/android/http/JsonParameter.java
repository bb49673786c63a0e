/*
 * Supplies its own JSON text; JsonEntity calls toJson once when it is built.
 */
package com.netease.urs.android.http;

/**
 * 以JSON文本作为请求体发送的参数对象
 */
public interface JsonParameter {

    String toJson();
}
