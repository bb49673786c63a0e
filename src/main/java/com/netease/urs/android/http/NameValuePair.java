/*
 * Read-only name/value pair; BasicNameValuePair and, through it, BasicHttpHeader implement it.
 */
package com.netease.urs.android.http;

/**
 * 表单或查询参数的一个名称/值对
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
