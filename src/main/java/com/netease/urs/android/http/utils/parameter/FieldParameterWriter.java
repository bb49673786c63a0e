/*
 * Contract for turning one reflected field into pairs: accepts chooses a writer by field and type,
 * and write appends that writer's pairs to the target list.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Field;
import java.util.List;

public interface FieldParameterWriter {

    public boolean accepts(Field field, Class<?> cls);

    public void write(Field field, String name, Object value, List<NameValuePair> target);
}
