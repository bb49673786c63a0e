/*
 * Last-resort writer that accepts any field and adds one pair holding the value's toString, or an
 * empty string for null; for example, an int field holding 42 reaches here boxed and is sent as
 * "42".
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldParameterWriter;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.List;

public class FallbackParameterWriter implements FieldParameterWriter {

    @Override
    public boolean accepts(Field field, Class<?> cls) {
        return true;
    }

    @Override
    public void write(Field field, String name, Object value, List<NameValuePair> target) {
        target.add(ParameterSerializer.getNameValueCreator().create(name, value == null ? "" : value.toString()));
    }
}
