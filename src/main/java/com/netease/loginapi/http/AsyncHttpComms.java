/*
 * Starts HTTP requests without blocking and reports each outcome to an AsyncCommsCallback. The
 * callback receives the builder, a request id and a tag along with the result or URSException, so
 * it can tell which request a reply belongs to.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public interface AsyncHttpComms {
	public static interface AsyncCommsCallback {
		public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int requestId, Object tag);

		public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int requestId, Object tag);
	}

	/**
	 * The two get overloads differ only in how parameters arrive: as a name-value list or as a
	 * Parameterizable.
	 */
	void get(String url, List<NameValuePair> parameters);

	void get(String url, Parameterizable parameters);

	/**
	 * params is untyped here, so which forms are accepted is up to the implementation.
	 */
	void post(String url, Object params);

	void request(HttpMethod method, String url, Object params);
}
