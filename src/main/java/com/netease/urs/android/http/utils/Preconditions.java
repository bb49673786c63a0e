/*
 * Argument checks that throw IllegalArgumentException with a message naming the bad argument, so a
 * null is caught where it enters.
 */
package com.netease.urs.android.http.utils;

/**
 * 参数检查
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Fails with IllegalArgumentException naming the argument when it is null.
     */
    public static void checkNotNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
