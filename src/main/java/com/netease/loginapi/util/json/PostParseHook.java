/*
 * Callback interface with one no-argument method, afterParse, that takes no input and returns
 * nothing.
 */
package com.netease.loginapi.util.json;

/**
 * Implemented by classes that finish their own set-up once
 * {@link SJson#fromJson(String, Class)} has filled their fields. It is called on
 * the top-level result only, not on nested objects.
 */
public interface PostParseHook {

    void afterParse();
}
