/*
 * Runtime-visible field annotation that gives only a parameter name; unlike FormParam, it has no
 * JSON switch.
 */
package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单参数名称；同一字段上的FormParam优先
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterName {

    String value();
}
