/*
 * Read-only name/value pair for one HTTP header; BasicHttpHeader implements it.
 */
package com.netease.urs.android.http;

/**
 * 一个HTTP头：名称和值
 */
public interface Header {

    String getName();

    String getValue();
}
