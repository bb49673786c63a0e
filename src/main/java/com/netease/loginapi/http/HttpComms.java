/*
 * Blocking HTTP calls that either return the raw HttpResponse or throw URSException. read returns
 * a value whose type T the caller picks, and nothing in this interface checks that type. The
 * executor and its HttpConfig are exposed so they can be inspected or replaced.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

public interface HttpComms {
	HttpResponse get(String url, List<NameValuePair> parameters) throws URSException;

	HttpResponse post(String url, HttpEntity httpEntity) throws URSException;

	HttpResponse execute(HttpRequest httpRequest) throws URSException;

	<T> T read(HttpMethod method, String url, Object params) throws URSException;

	HttpExecutor getHttpExecutor();

	/**
	 * Replaces the configuration used by later requests made through this object.
	 */
	void setHttpConfig(HttpConfig httpConfig);
}
