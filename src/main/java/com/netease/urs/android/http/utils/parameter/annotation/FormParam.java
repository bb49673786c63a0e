/*
 * Runtime-visible field annotation that names a form parameter and can ask for its value to be
 * sent as JSON text.
 */
package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单参数的名称与写法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FormParam {

    /**
     * The parameter name; wins over name() when not blank.
     */
    String value() default "";

    /**
     * Read only when value() is blank, so a field that sets both is sent under value().
     */
    String name() default "";

    /**
     * When true, the value is sent as its JSON text.
     */
    boolean json() default false;
}
