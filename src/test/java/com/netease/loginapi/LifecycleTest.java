/*
 * Tests of the SDK's lifecycle. A capability is set up through NELoginAPIFactory or URSdk and
 * looked up by name. quit releases registered Handlers and the image memory cache. destroy
 * releases capabilities, stops the LogDump writer and refuses further calls until createApi runs
 * again. Because destroy changes SdkCore's static state, the core instance is kept before each
 * test and written back by reflection afterwards, and then quit is called, so the test classes
 * that share that state see a live SDK.
 */
package com.netease.loginapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.image.Image;
import com.netease.loginapi.image.cache.memory.impl.RUBitmapCache;
import com.netease.loginapi.util.LogDump;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Capabilities, quit and destroy. */
public class LifecycleTest extends SdkTestBase {

    /**
     * The SdkCore of the running SDK, captured before a test can destroy it.
     */
    private SdkCore core;

    @Before
    public void keepCore() {
        core = SdkCore.getInstance();
    }

    /** destroy() leaves SdkCore destroyed until createAPI runs again; the other tests share it, so it is set back. */
    @After
    public void restoreCore() throws Exception {
        setCoreField("destroyed", false);
        setCoreField("instance", core);
        NELoginAPIFactory.quit();
    }

    /**
     * Writes a private SdkCore field; the null target works only because both fields written here
     * are static.
     */
    private static void setCoreField(String name, Object value) throws Exception {
        Field field = SdkCore.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void aCapabilityIsSetUpWithTheSdkContextAndFoundByName() {
        Capability capability = new Capability("lifecycle-setup");
        NELoginAPIFactory.setup(capability);

        // setup received an env built on the same context that the SDK was given.
        assertSame(context, capability.env.getContext());
        assertSame(capability, NELoginAPIFactory.getCapability("lifecycle-setup"));
        assertFalse(capability.released);
    }

    @Test
    public void quitReleasesTheHandlersAndTheImageMemoryCache() {
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                messages.add(msg.what);
                return true;
            }
        });
        NELoginAPIFactory.getInstance().registerHandler(handler);
        // Queued before quit; the final count shows that quit keeps this message from being
        // delivered.
        handler.sendEmptyMessage(42);
        // A 4x4 bitmap under a known key lets Image.readMemory tell whether quit cleared
        // RUBitmapCache.
        RUBitmapCache.get().put("avatar", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(Image.readMemory("avatar"));

        NELoginAPIFactory.quit();

        assertNull(Image.readMemory("avatar"));
        // The login still succeeds after quit, so quit keeps the SDK usable while dropping the
        // Handler.
        Result result = await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});
        assertTrue(result.toString(), result.success);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("neither the pending message nor the login's reached the handler", 0, messages.size());
    }

    @Test
    public void destroyReleasesCapabilitiesStopsTheLogDumpAndLeavesTheSdkDestroyed() throws Exception {
        Capability capability = new Capability("lifecycle-destroy");
        URSdk.setup(capability);
        LogDump logDump = LogDump.of(context);
        logDump.start();
        assertTrue(logDump.isRunning());

        URSdk.destroy();

        assertTrue(capability.released);
        // The writer may still be winding down, so isRunning is polled for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (logDump.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse("the log writer stopped", logDump.isRunning());
        // LogDump.of gives a new instance after destroy, so the stopped writer is not reused.
        assertNotSame(logDump, LogDump.of(context));
        try {
            URSdk.attach(new Result());
            fail("the SDK is destroyed");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void createApiAfterDestroyInitializesTheSdkAgain() throws Exception {
        URSdk.destroy();

        // createApi with the test's product brings the SDK back, and a login then succeeds.
        createApi(standIn.product());

        Result result = await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});
        assertTrue(result.toString(), result.success);
    }

    /**
     * Minimal capability that records the env it was set up with and whether release ran. get
     * returns the capability itself, and it asks for no permissions.
     */
    private static class Capability implements URSdkCapability {
        final String name;
        URSdkEnv env;
        boolean released;

        Capability(String name) {
            this.name = name;
        }

        @Override
        public void setup(URSdkEnv env) {
            this.env = env;
        }

        @Override
        public Object get() {
            return this;
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String[] requirePermissions() {
            return new String[0];
        }
    }
}
