/*
 * Logging helpers that print to Logcat only when NEConfig.SDK_DEBUG is set. For info and error
 * they always pass the message to the LogDump obtained from the SDK core's context. stackWriter
 * turns a throwable into one line per frame.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.util.LogDump;

public class NELog {

	public static void d(String tag, String msg) {
	}

	static Context getContext() {
		return SdkCore.getInstance().getContext();
	}

	public static void i(String tag, String msg) {
		if (NEConfig.SDK_DEBUG) {
			Log.i(tag, msg);
		}
		LogDump.of(getContext()).i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (NEConfig.SDK_DEBUG) {
			Log.e(tag, msg);
		}
		LogDump.of(getContext()).e(tag, msg);
	}

	public static String stackWriter(Throwable t) {
		StringBuilder sb = new StringBuilder();
		sb.append(t.toString()).append("\n");
		StackTraceElement[] stackTraceElements = t.getStackTrace();
		for (StackTraceElement ste : stackTraceElements) {
			sb.append(ste.toString()).append("\n");
		}
		return sb.toString();
	}
}
