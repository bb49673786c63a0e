package com.netease.loginapi.expose;

/**
 * Marks a type whose public methods belong to the public surface and are kept as they are.
 */
public interface MethodReserved {
}
