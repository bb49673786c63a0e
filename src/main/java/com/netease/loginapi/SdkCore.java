/*
 * Process-wide singleton that holds the application context, the key manager and the registered
 * capabilities. init checks its arguments, loads the native library, sets up the AES key through
 * KeyManager2, and writes product and keys into NEConfig only when the product changes. destroy
 * releases the capabilities, stops the log dump, sets the destroyed flag and drops the instance,
 * so getInstance throws until getInstanceToInit clears the flag. Capabilities are stored by name
 * and returned through an unchecked cast to whatever type the caller expects.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.LogDump;
import com.netease.loginapi.util.NativeLibLoader;
import com.netease.loginapi.util.Trace;

import java.util.HashMap;

@SuppressWarnings("unchecked")
class SdkCore {
    public static final String SDK_NAME = "ursandroidcore";
    /**
     * Keyed by getName(); registering a second capability with the same name replaces the first
     * entry without releasing it.
     */
    private final HashMap<String, URSdkCapability> capabilities = new HashMap<String, URSdkCapability>();
    private final HashMap<String, Object> extras = new HashMap<String, Object>();
    private static SdkCore instance = new SdkCore();
    private static boolean destroyed =false; //判断SDK是否已被销毁
    private Context appContext;
    private KeyManager2 keyManager;

    /**
     * Throws RuntimeException after destroy(), until createAPI runs again.
     */
    public static SdkCore getInstance() {
        if(destroyed){
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        }
        // After destroy the instance is null, so a fresh, uninitialized SdkCore is built here once
        // the flag is cleared.
        if(instance==null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * The instance that createAPI initializes. The flag is cleared first, so that init, which reads
     * NEConfig through getInstance, runs after destroy() too.
     */
    static SdkCore getInstanceToInit() {
        destroyed=false;
        return getInstance();
    }

    public void init(Context appContext, String product, String serverPubKey, String privateKey) throws SDKInitException {
        if (appContext == null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }
        // All three must be non-empty, or the SDK is not created.
        if (!Commons.notEmpty(product, serverPubKey, privateKey)) {
            throw new SDKInitException(String.format("无法创建SDK[关键参数为空 product:%s, serverPubKey:%s, clientPrivateKey:%s]", product, serverPubKey, privateKey));
        }
        try {
            // Keeps the application context rather than the one passed in, so a shorter-lived
            // context is not held.
            this.appContext = appContext.getApplicationContext();
            NativeLibLoader.loadLibrary(appContext, SdkCore.SDK_NAME);
            this.keyManager = new KeyManager2();
            this.keyManager.initAesKey(appContext, serverPubKey);
            String oldProduct = NEConfig.getProduct();
            // When the product is unchanged, the stored keys are kept even if different keys are
            // passed now.
            if (oldProduct==null||!oldProduct.equals(product)) {
                NEConfig.setProduct(product);
                NEConfig.setURSServerPublicKey(serverPubKey);
                NEConfig.setURSClientPrivateKey(privateKey);
            }
            if(!Commons.notEmpty(NEConfig.getId(), NEConfig.getKey())){
                Trace.p(getClass(), "Id or key is empty, remove log");
                LogDump.of(appContext).remove();
            }
        } catch (SDKInitException sdke) {
            throw sdke;
        } catch (Throwable t) {
            throw new SDKInitException("Sdk init failed:" + t.getMessage(), t);
        }
        // Reached only when init succeeds, so the destroyed flag stays set after a failed init.
        destroyed=false;
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Needs a completed init; before that keyManager is null.
     */
    String getKey() {
        return keyManager.getAesKey();
    }

    void registerCapability(URSdkCapability capability) {
        // setup runs before the put, so a capability whose setup throws is never registered; a
        // null capability is ignored.
        URSdkEnv env = new URSdkEnv(getContext());
        if (capability != null) {
            capability.setup(env);
            capabilities.put(capability.getName(), capability);
        }
    }

    void destroy() {
        releaseCapabilities();
        // Capabilities are released before the log dump stops and before the flag is set, while
        // getContext still works.
        LogDump.of(getContext()).stop();
        destroyed =true;
        instance=null;
    }

    private void releaseCapabilities() {
        for (URSdkCapability capability : capabilities.values()) {
            try {
                // A URSCapabilityException from one capability is swallowed so the rest are still
                // released; other exceptions propagate and stop the loop.
                capability.release();
            } catch (URSdkCapability.URSCapabilityException e) {
                //ignore
            }
        }
    }

    <T> T getCapability(String key) {
        return (T)capabilities.get(key);
    }
}
