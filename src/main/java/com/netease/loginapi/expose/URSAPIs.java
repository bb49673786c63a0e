package com.netease.loginapi.expose;

import com.netease.loginapi.INELoginAPI;

/**
 * The calls of the SDK, as URSdk.attach hands them out.
 */
public interface URSAPIs extends INELoginAPI {
}
