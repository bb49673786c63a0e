/*
 * FieldParameterWriter for fields whose class is a Collection or a subtype. write walks the value
 * in its iteration order and builds each pair through ParameterSerializer's shared
 * NameValueCreator.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldParameterWriter;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/**
 * Writes one pair per element of a Collection field, all under the field's name. A null element
 * becomes an empty value; a null or empty collection writes nothing.
 */
public class CollectionParameterWriter implements FieldParameterWriter {

    @Override
    public boolean accepts(Field field, Class<?> cls) {
        // isAssignableFrom accepts List, Set or any other Collection subtype; a Map is not a
        // Collection and is refused.
        return cls != null && Collection.class.isAssignableFrom(cls);
    }

    @Override
    public void write(Field field, String name, Object value, List<NameValuePair> target) {
        if (value == null) {
            return;
        }
        // A List {"a", null} under the name "k" adds k=a, then k with an empty value.
        for (Object item : (Collection<?>) value) {
            target.add(ParameterSerializer.getNameValueCreator().create(name, item == null ? "" : item.toString()));
        }
    }
}
