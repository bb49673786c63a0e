package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

/**
 * Two headers are equal when their names match ignoring case and their values match exactly.
 */
public class BasicHttpHeader implements Header {

    private final String name;
    private final String value;

    public BasicHttpHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Header name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Header)) return false;
        Header that = (Header) o;
        return name.equalsIgnoreCase(that.getName())
                && (value == null ? that.getValue() == null : value.equals(that.getValue()));
    }

    @Override
    public int hashCode() {
        return 31 * name.toLowerCase(java.util.Locale.ROOT).hashCode() + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return name + ": " + (value == null ? "" : value);
    }
}
