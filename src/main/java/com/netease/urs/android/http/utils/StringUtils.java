/*
 * Static string helpers: an emptiness test that counts null as empty, and join overloads that put
 * a separator between items. The whole-array join passes the last index as end to the ranged join.
 */
package com.netease.urs.android.http.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Joins the items with the separator; a null item is written as "null", a null collection
     * gives "".
     */
    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }

    public static String join(String separator, Object[] items) {
        // A zero-length array passes end -1, so the ranged loop never runs and the result is "".
        return items == null ? "" : join(separator, items, 0, items.length - 1);
    }

    /**
     * Joins items[start] to items[end], both included. An end below start gives "".
     */
    public static String join(String separator, Object[] items, int start, int end) {
        StringBuilder sb = new StringBuilder();
        // The i < items.length bound clips an end past the array. For example, join(",", {a, b},
        // 0, 5) gives "a,b", and a null array gives "".
        for (int i = start; items != null && i <= end && i < items.length; i++) {
            if (i > start) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
