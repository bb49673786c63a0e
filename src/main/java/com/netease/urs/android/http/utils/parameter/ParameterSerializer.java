/*
 * Turns the instance fields of a Parameterizable object into a list of name-value pairs by
 * reflection. serialize runs the object's pre-serialize hook, then walks the fields of the runtime
 * class and then of each superclass up to Object, then lets the object replace the result. Each
 * field's name comes from annotations. Its value comes from the first of these that applies: the
 * object's own interceptor, JSON conversion through the shared listener, the first registered
 * writer that accepts it, or the fallback writer. The writer list, pair factory and listener are
 * static state shared by every call.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.annotation.FormParam;
import com.netease.urs.android.http.utils.parameter.annotation.ParameterName;
import com.netease.urs.android.http.utils.parameter.impl.ArrayParameterWriter;
import com.netease.urs.android.http.utils.parameter.impl.CollectionParameterWriter;
import com.netease.urs.android.http.utils.parameter.impl.FallbackParameterWriter;
import com.netease.urs.android.http.utils.parameter.library.NameValueCreator;
import com.netease.urs.android.http.utils.parameter.library.ParameterListener;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ParameterSerializer {

    /**
     * Checked in insertion order, and the first writer whose accepts returns true handles the
     * field, so earlier entries take priority.
     */
    private static List<FieldParameterWriter> writers;

    /**
     * Builds every pair added by addPair and by the fallback writer; the static block sets it to
     * BasicNameValuePair, and the setter can replace it.
     */
    private static NameValueCreator nameValueCreator;

    /**
     * Converts a field value to a string for fields whose FormParam asks for JSON; nothing in this
     * class assigns it, so it must be set before such fields are serialized.
     */
    private static ParameterListener parameterListener;

    /**
     * Applies to all later calls; setting null makes getNameValueCreator, and therefore every pair
     * creation, throw NullPointerException.
     */
    public static void setNameValueCreator(NameValueCreator creator) {
        nameValueCreator = creator;
    }

    public static void setParameterListener(ParameterListener listener) {
        parameterListener = listener;
    }

    public static NameValueCreator getNameValueCreator() {
        if (nameValueCreator == null) throw new NullPointerException("No NameValueCreator Specified");
        return nameValueCreator;
    }

    static {
        writers = new ArrayList<FieldParameterWriter>();
        nameValueCreator = new NameValueCreator() {
            @Override
            public NameValuePair create(String name, String value) {
                return new BasicNameValuePair(name, value);
            }
        };
        // The collection writer is registered before the array writer, so a field both would
        // accept goes to the collection writer.
        writers.add(new CollectionParameterWriter());
        writers.add(new ArrayParameterWriter());
    }

    /**
     * 将一个可参数化的对象进行参数化处理。
     * <p/>
     * 该函数会遍历指定对象内所有实例字段，根据表单参数的值类型和注解信息，
     * 决定相应的表单参数如何生成。
     * <p/>
     *
     * @param params 一个可参数化的对象
     * @throws ParameterException
     * @see FormParam
     */
    public static List<NameValuePair> serialize(Parameterizable params) throws ParameterException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // A null input gives an empty list without running either hook.
        if (params == null) {
            return pairs;
        }
        if (params instanceof SerializeCallback) {
            SerializeCallback callback = (SerializeCallback) params;
            callback.onPreSerialize();
        }
        // Starting from the runtime class means subclass fields are written before inherited ones,
        // and addNullValue decides whether null fields are still passed on.
        serializeFields(params.getClass(), params, pairs, params.addNullValue());
        if (params instanceof SerializeCallback) {
            SerializeCallback callback = (SerializeCallback) params;
            List<NameValuePair> list = callback.onSerialized(pairs);
            // A null return from onSerialized keeps the original list; any other list replaces it
            // entirely.
            if (list == null) {
                list = pairs;
            }
            pairs = list;
        }
        return pairs;
    }

    /**
     * Any exception while reading or writing a field, including one from a writer or the listener,
     * is wrapped in ParameterException, and the superclass is then never visited.
     */
    static void serializeFields(Class<?> cls, Object object, List<NameValuePair> target, boolean writeNullValue) throws ParameterException {
        if (Object.class.equals(cls)) return;
        try {
            for (Field field : cls.getDeclaredFields()) {
                // Needed so that field.get can read private fields.
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                String paramName = field.getName();
                Object fieldValue = field.get(object);
                // Name precedence is FormParam value, then FormParam name, then ParameterName,
                // then the field name, and blank values are ignored; for example, a field foo with
                // ParameterName "a" and FormParam name "b" is sent as b.
                ParameterName nameAnnotation = field.getAnnotation(ParameterName.class);
                if (nameAnnotation != null && !isBlank(nameAnnotation.value())) paramName = nameAnnotation.value();
                FormParam formParam = field.getAnnotation(FormParam.class);
                boolean jsonize = false;
                if (formParam != null) {
                    if (!isBlank(formParam.value())) {
                        paramName = formParam.value();
                    } else if (!isBlank(formParam.name())) {
                        paramName = formParam.name();
                    }
                    jsonize = formParam.json();
                }
                // 对象自身可接管字段的参数化
                if (object instanceof FieldInterceptor) {
                    // A non-null result is sent as the value exactly as returned, even for a null
                    // field when nulls are off, and it skips JSON and the writers; a null result
                    // falls through to normal handling.
                    String result = ((FieldInterceptor) object).work(field, paramName, fieldValue);
                    if (result != null) {
                        addPair(target, paramName, result);
                        continue;
                    }
                }
                // Nulls are dropped only when addNullValue is false; otherwise a null becomes an
                // empty string in JSON mode or goes to the chosen writer.
                if (!writeNullValue && fieldValue == null) {
                    continue;
                }
                if (jsonize) {
                    // For a null value, JSON mode writes an empty string and does not call the
                    // listener.
                    String value = fieldValue == null ? "" : parameterListener.serialize(fieldValue);
                    addPair(target, paramName, value);
                } else {
                    boolean written = false;
                    for (FieldParameterWriter writer : writers) {
                        if (writer.accepts(field, fieldType)) {
                            writer.write(field, paramName, fieldValue, target);
                            written = true;
                            break;
                        }
                    }
                    if (!written) {
                        // Used only when no registered writer accepts the field type.
                        FieldParameterWriter writer = new FallbackParameterWriter();
                        writer.write(field, paramName, fieldValue, target);
                    }
                }
            }
        } catch (Exception e) {
            throw new ParameterException(e);
        }
        // Recursion ends when the superclass is Object.
        serializeFields(cls.getSuperclass(), object, target, writeNullValue);
    }

    private static void addPair(List<NameValuePair> target, String name, String value) {
        target.add(getNameValueCreator().create(name, value));
    }


    /**
     * True for null, empty or whitespace-only strings, so an annotation value such as " " counts
     * as unset.
     */
    static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

}
