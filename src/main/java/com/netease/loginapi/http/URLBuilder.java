/*
 * Maps a request path to a full URL string, with a second method for the HTTPS form.
 */
package com.netease.loginapi.http;

public interface URLBuilder {
	String getURL(String path);

	String getHttpsURL(String path);
}
