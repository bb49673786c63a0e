/*
 * Makes sure the SDK holds an id and key before a request is sent, initializing it on the calling
 * thread when needed. execute first checks without locking, then checks again under a lock shared
 * by all instances, so concurrent requests start at most one init at a time. A successful init is
 * saved through InitSdkCallback.saveInitResult and returned.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AbstractHttpPretask;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.impl.DefaultURLBuilder;
import com.netease.loginapi.impl.callback.InitSdkCallback;
import com.netease.loginapi.library.vo.SdkInitRequest;
import com.netease.loginapi.library.vo.SdkInitResult;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpMethod;

/**
 * Runs before every request: when the SDK holds no id and key yet, it is initialized on the
 * request thread (POST /services/initSdk, as requestInitMobApp does) before the request goes out.
 * All SdkInitTasks are equal, so a builder holds one.
 */
public class SdkInitTask extends AbstractHttpPretask {

    /**
     * Static, so every SdkInitTask in every builder waits on the same lock.
     */
    private static final Object LOCK = new Object();

    @Override
    public URSAPI getKey() {
        return URSAPI.SDK_INIT;
    }

    /**
     * @return the SdkInitResult when the SDK was initialized here, null when it already was
     * @throws URSException when the init fails or its reply holds no id and key
     */
    @Override
    public Object execute() throws URSException {
        if (isInitialized()) {
            return null;
        }
        // One init at a time: requests waiting here find the SDK initialized afterwards.
        synchronized (LOCK) {
            // Checked again after the wait: a thread that blocked while another one initialized
            // returns null here instead of sending a second init.
            if (isInitialized()) {
                return null;
            }
            SdkInitResult result = URSHttp.sync()
                    .want(SdkInitResult.class)
                    .read(HttpMethod.POST, buildUrl(PATH_INIT_SDK), new SdkInitRequest());
            // A false from saveInitResult counts as a failed init, and execute throws IO 1023
            // instead of returning a result.
            if (!InitSdkCallback.saveInitResult(result)) {
                throw URSException.ofIO(1023, "SDK init returned no id/key");
            }
            return result;
        }
    }

    private static boolean isInitialized() {
        // Either condition is enough: the new-init-way flag, or both the id and the key being
        // non-empty.
        return NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY)
                || Commons.notEmpty(NEConfig.getId(), NEConfig.getKey());
    }

    /**
     * Same choice of host as AsyncHttpCommsTask.buildUrl with the default URLBuilder.
     */
    private static String buildUrl(String path) {
        URLBuilder urlBuilder = new DefaultURLBuilder();
        return NEConfig.https() ? urlBuilder.getHttpsURL(path) : urlBuilder.getURL(path);
    }
}
