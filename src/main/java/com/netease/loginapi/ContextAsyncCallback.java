/*
 * Base for asynchronous HTTP callbacks: it captures the SDK core's context at construction and
 * exposes it through getContext, does nothing on success and logs errors, so subclasses override
 * the outcome they handle.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;

public abstract class ContextAsyncCallback implements AsyncHttpComms.AsyncCommsCallback {

	private Context context;
	
	public ContextAsyncCallback() {
		context = SdkCore.getInstance().getContext();
	}
	
	@Override
	public void onSuccess(Object res, URSHttp.AsyncCommsBuilder commsBuilder, int code, Object extra) {
	}

	@Override
	public void onError(URSException error, URSHttp.AsyncCommsBuilder commsBuilder, int code, Object extra) {
		Trace.p(getClass(), "Error:%s", error);
	}
	
	public Context getContext() {
		return context;
	}
	
}
