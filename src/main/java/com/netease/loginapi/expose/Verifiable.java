/*
 * Self-check for decoded results, under the name vertify that its callers use.
 */
package com.netease.loginapi.expose;

/**
 * A decoded result that can check itself. HttpCommsImpl refuses one that does not pass.
 */
public interface Verifiable {
    boolean vertify();
}
