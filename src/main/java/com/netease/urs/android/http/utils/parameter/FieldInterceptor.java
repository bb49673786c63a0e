package com.netease.urs.android.http.utils.parameter;

import java.lang.reflect.Field;

/**
 * Implemented by a parameter object that writes some of its fields itself.
 */
public interface FieldInterceptor {

    /**
     * @param field the field being serialized
     * @param name  the parameter name chosen for it
     * @param value its current value, possibly null
     * @return the value to send, or null to let the serializer handle the field as usual
     */
    String work(Field field, String name, Object value);
}
