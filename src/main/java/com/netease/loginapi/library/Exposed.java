package com.netease.loginapi.library;

/**
 * A result that hands data to the app: the callback's response and the handler message's obj.
 */
public interface Exposed {
    /**
     * @param forMessage true when the data goes into a legacy Handler message
     */
    Object getExposedData(boolean forMessage);
}
