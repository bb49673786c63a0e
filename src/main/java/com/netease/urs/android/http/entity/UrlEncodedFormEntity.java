/*
 * Joins name/value pairs into form text via format, then hands the text to StringEntity with the
 * form MIME type. format runs before the parent constructor, as its argument.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form body: name=value pairs joined with "&", names and values URL-encoded with the charset.
 * A null value is sent as an empty value.
 */
public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset)
            throws UnsupportedEncodingException {
        // A null charset means utf-8 both for the URL encoding here and, in StringEntity, for the
        // bytes and the Content-Type.
        super(format(parameters, charset == null ? "utf-8" : charset),
                "application/x-www-form-urlencoded", charset);
    }

    static String format(List<? extends NameValuePair> parameters, String charset)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (NameValuePair pair : parameters) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: (a, "x y") and (b, null) give "a=x+y&b=", while a null or empty list
                // gives an empty body.
                sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        }
        return sb.toString();
    }
}
