/*
 * Turns an HttpResponse into a result object for a given builder, and separately looks for a
 * business-level error in a response. Both methods may throw URSException.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

public interface ResponseReader {
	/**
	 * Implicitly public static final, as every interface field is, so all implementers share this
	 * one charset name.
	 */
	public String DEFAULT_CHARSET = "utf-8";

	public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException;

	Object findBizError(HttpResponse response) throws URSException;
}
