/*
 * Supplies ready body text; JsonEntity reads it once and sends it as JSON.
 */
package com.netease.urs.android.http;

/**
 * 自行给出完整请求体文本的参数对象
 */
public interface RawBody {

    String getRawBody();
}
