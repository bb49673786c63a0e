package com.netease.loginapi.expose;

/**
 * Marks a type of the public surface that is kept as it is (members are neither renamed nor removed).
 */
public interface Reserved {
}
