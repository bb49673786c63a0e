/*
 * FieldParameterWriter for array-typed fields. accepts tests the declared class. write reads the
 * elements by reflection and builds each pair through ParameterSerializer's shared
 * NameValueCreator, so every pair is made the same way.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldParameterWriter;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Writes one pair per element of an array field (primitive arrays too), all under the field's
 * name. A null element becomes an empty value; a null or empty array writes nothing.
 */
public class ArrayParameterWriter implements FieldParameterWriter {

    @Override
    public boolean accepts(Field field, Class<?> cls) {
        return cls != null && cls.isArray();
    }

    @Override
    public void write(Field field, String name, Object value, List<NameValuePair> target) {
        // Array.getLength throws on null, so a null value returns before it.
        if (value == null) {
            return;
        }
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            // Array.get boxes primitive elements, so int[] and Object[] take the same path. For
            // example, an int[] {1, 2} under the name "id" adds id=1, then id=2.
            Object item = Array.get(value, i);
            target.add(ParameterSerializer.getNameValueCreator().create(name, item == null ? "" : item.toString()));
        }
    }
}
