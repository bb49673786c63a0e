/*
 * Single-method converter from any object to the String that the serializer sends.
 */
package com.netease.urs.android.http.utils.parameter.library;

/**
 * Turns the value of a json field (FormParam.json) into its text.
 */
public interface ParameterListener {

    String serialize(Object object);
}
