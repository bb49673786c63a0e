package com.netease.loginapi.impl.callback;

/**
 * Result of the SMS code login (/interfaces/yd/login2.do): the mobile account is kept as
 * {@link MobileAccountCallback} keeps it.
 */
public class VerifySmsCallback extends MobileAccountCallback {
}
