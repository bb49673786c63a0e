/*
 * Declares native methods: an indexed constant-string lookup and an emulator check given a
 * Context.
 */
package com.netease.loginapi.util;

import android.content.Context;

/**
 * The Java face of the native library ursandroidcore, loaded by SdkCore through NativeLibLoader.
 */
public class NELoginJni {

    public static native String getConsts(int index);

    public static native boolean isEmulator(Context context);
}
