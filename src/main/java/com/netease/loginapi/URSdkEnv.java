/*
 * Holds the Android context given to a URSdkCapability when it is set up; only code in this
 * package can create one, since the constructor is package-private.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.Reserved;

/**
 * What a {@link URSdkCapability} is set up with: the SDK's context.
 */
public class URSdkEnv implements Reserved {

    private final Context context;

    URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
