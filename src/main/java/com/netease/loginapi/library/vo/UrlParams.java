/*
 * Parameterizable holder of a single levels count, read through getLevels; addNullValue always
 * answers false.
 */
package com.netease.loginapi.library.vo;

import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * Query of the share-login page.
 */
public class UrlParams implements Parameterizable {

    /**
     * How many levels of accounts the page offers: 2 for a share type above 1, else 1 (see
     * ShareLoginWebView).
     */
    private int levels;

    public UrlParams(int levels) {
        // Stored as given; no check limits it to 1 or 2.
        this.levels = levels;
    }

    public int getLevels() {
        return levels;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
