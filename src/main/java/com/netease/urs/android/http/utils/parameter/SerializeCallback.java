package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * Lets a parameter object prepare its fields and adjust the pairs made from them.
 */
public interface SerializeCallback {

    /**
     * Called before any field is read.
     */
    void onPreSerialize();

    /**
     * @return the list to use instead, or null to keep the given one
     */
    List<NameValuePair> onSerialized(List<NameValuePair> params);
}
