/*
 * Build-time marker annotation for types, holding a single int tag.
 */
package com.netease.loginapi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker for classes that write log output, carrying a number that tags them. It has no effect
 * at run time; nothing in the SDK reads it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Logout {

    /**
     * CLASS retention keeps the value in class files but does not make it readable through
     * reflection at run time.
     */
    int value();
}
