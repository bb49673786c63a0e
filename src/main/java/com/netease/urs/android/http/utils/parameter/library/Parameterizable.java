package com.netease.urs.android.http.utils.parameter.library;

/**
 * An object whose instance fields become form or query parameters.
 */
public interface Parameterizable {

    /**
     * @return true to send null fields as empty values, false to leave them out
     */
    boolean addNullValue();
}
