/*
 * Static entry points that forward to the SdkCore singleton: createAPI initialises it, getInstance
 * wraps its context in a new URSServiceImpl on every call, and setup and getCapability manage
 * capabilities.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.image.Image;

/**
 * 创建NELoginAPI实例的工厂类
 */
@Deprecated
public class NELoginAPIFactory {

	protected NELoginAPIFactory() {
	}

	public static void createAPI(final Context context, final String appId, final String appKey, final String productName) throws SDKInitException {
		SdkCore.getInstanceToInit().init(context, appId, appKey, productName);
	}

	@Deprecated
	public static INELoginAPI getInstance() {
		return new URSServiceImpl(SdkCore.getInstance().getContext());
	}

	public static void setup(URSdkCapability capability) {
		SdkCore.getInstance().registerCapability(capability);
	}

	public static <T> T getCapability(String name) {
		return SdkCore.getInstance().getCapability(name);
	}

	/**
	 * release handlers resources
	 */
	public static void quit() {
		AbstractHandlerHub.releaseHandlers();
	}

	/**
	 * release all resources
	 */
	public static void destroy() {
		// Handlers and the image memory cache are released first, then image resources, and
		// SdkCore last.
		quit();
		Image.destroy();
		SdkCore.getInstance().destroy();
	}

}
