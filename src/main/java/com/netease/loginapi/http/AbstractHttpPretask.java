/*
 * Gives pre-tasks identity by key: equals matches any PreTask with an equal non-null key, hashCode
 * hashes that key, and keyless tasks fall back to object identity.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.UrlConstants;

public abstract class AbstractHttpPretask implements UrlConstants, PreTask {

    public AbstractHttpPretask() {
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PreTask))
            return super.equals(object);

        PreTask that = (PreTask) object;

        return getKey() != null && getKey().equals(that.getKey());
    }

    @Override
    public int hashCode() {
        return getKey() == null ? super.hashCode() : getKey().hashCode();
    }
}
