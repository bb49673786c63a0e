package com.netease.loginapi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key of a field for {@link com.netease.loginapi.util.json.SJson}, both when
 * writing and when reading. Fields without it use their Java name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedKey {

    /**
     * The JSON key.
     */
    String value();
}
