/*
 * Adds header-style text and a hash consistent with its case-insensitive-name equality.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

/**
 * Two headers are equal when their names match ignoring case and their values match exactly.
 */
public class BasicHttpHeader extends BasicNameValuePair implements Header {

    public BasicHttpHeader(String name, String value) {
        super(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Header)) return false;
        Header that = (Header) o;
        return getName().equalsIgnoreCase(that.getName())
                && (getValue() == null ? that.getValue() == null : getValue().equals(that.getValue()));
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT makes "Content-Type" and "content-type" hash alike, as
        // equals requires when the values also match.
        return 31 * getName().toLowerCase(java.util.Locale.ROOT).hashCode() + (getValue() == null ? 0 : getValue().hashCode());
    }

    @Override
    public String toString() {
        // Example: ("Accept", null) prints "Accept: ", where the pair form would print just
        // "Accept".
        return getName() + ": " + (getValue() == null ? "" : getValue());
    }
}
