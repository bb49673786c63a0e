/*
 * Shared setup for the Robolectric SDK tests. One static standIn is started, and before each test
 * the SDK is created against it with a fixed android_id and a reset NEConfig whose host is
 * standIn.url(). Tests make requests inside Result initializers and pass the Result to await,
 * which idles the main looper until the callback has set done.
 */
package com.netease.loginapi;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.SignInStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the sign-in stand-in once, and before each test creates the SDK against it with a clean
 * NEConfig, as an app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SignInStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // @BeforeClass runs once for each subclass; the null check starts standIn only while the
        // field is still empty.
        if (standIn == null) {
            standIn = new SignInStandIn().start();
        }
    }

    protected Context context;

    @Before
    public void createSdk() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The android_id is set before the API is created, so it is already in place when creation
        // runs.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "0123456789abcdef");
        createApi(standIn.product());
        // NEConfig keeps a cache across tests: start each from nothing stored, then create again.
        NEConfig.reset();
        createApi(standIn.product());
        NEConfig.setHost(standIn.url());
    }

    protected void createApi(String product) throws Exception {
        NELoginAPIFactory.createAPI(context, product, standIn.servicePublicKeyHex(), standIn.productPrivateKeyHex());
    }

    /**
     * Idles the main looper until the callback has heard something, or fails after 20 s.
     */
    protected static Result await(Result result) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // Robolectric runs main-looper work only when the looper is idled, so the loop idles it,
        // checks done, and sleeps 10 ms to let background work finish.
        while (!result.done) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result.done) break;
            // After 20 s without a callback the test fails instead of hanging.
            if (System.nanoTime() > end) fail("no callback");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    /**
     * Records what a request's callback heard.
     */
    protected static class Result implements URSAPICallback {
        /**
         * done may be set from another thread; it is volatile and written last in each callback,
         * so once a reader sees it true the other fields are visible as well.
         */
        public volatile boolean done;
        public boolean success;
        public URSAPI api;
        public Object response;
        public Object tag;
        public int type;
        public int code;
        public Object errorInfo;

        @Override
        public void onSuccess(URSAPI api, Object response, Object tag) {
            // onSuccess leaves type and code at 0; onError leaves success false and response null.
            this.api = api;
            this.response = response;
            this.tag = tag;
            this.success = true;
            this.done = true;
        }

        @Override
        public void onError(URSAPI api, int type, int code, Object errorInfo, Object tag) {
            this.api = api;
            this.type = type;
            this.code = code;
            this.errorInfo = errorInfo;
            this.tag = tag;
            this.done = true;
        }

        @Override
        public String toString() {
            // Serves as the assertion message, so a failure shows what the callback actually
            // heard.
            return success ? "success " + api + " " + response : "error " + api + " type " + type + " code " + code + " " + errorInfo;
        }
    }
}
