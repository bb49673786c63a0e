/*
 * Converts between Java objects and org.json values by reflection. toJson walks an object graph
 * recursively, turning simple values, collections, maps, arrays and plain objects into JSON
 * values. fromJson parses text and hands it to jsonToActualTypeObject, which dispatches on the
 * target class: simple types go to jsonToBaseType, collections and maps to jsonToMapOrCollection,
 * and plain objects are filled field by field across the superclass chain. Generic fields and
 * element types pass through resolveGenericTypeObject and jsonToObject, which carry the
 * ParameterizedType so element types are known. Errors are routed through the JsonParseException
 * and JsonEncodeException throwError helpers.
 */
package com.netease.loginapi.util.json;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.json.reflect.TypeToken;
import com.netease.loginapi.util.ReflectUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SJson implements Reserved {

    /**
     * A null result from toJsonObject, such as for a null input, becomes "{}". A simple value is
     * returned unchanged, so toJson("abc") gives the bare text abc rather than quoted JSON.
     */
    public static String toJson(Object o) {
        try {
            Object json = toJsonObject(o);
            return json == null ? "{}" : json.toString();
        } catch (Exception e) {
            JsonEncodeException.throwError(e);
            return "{}";
        }
    }

    /**
     * The source must be a JSON object. PostParseHook.afterParse runs only after every field has
     * been filled.
     */
    public static <T> T fromJson(String src, Class<T> clazz) {
        try {
            JSONObject json = new JSONObject(src);
            T result = (T) jsonToActualTypeObject(null, clazz, json);

            if (result instanceof PostParseHook) {
                ((PostParseHook) result).afterParse();
            }
            return result;
        } catch (JSONException e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    /**
     * The raw type of the token decides whether the text is parsed as an array or an object. The
     * full type, for example List<Integer>, keeps its type arguments so the elements can be
     * converted. The rejection thrown for other types is caught below like any other error.
     */
    public static <T> T fromJson(String src, TypeToken<T> token) {
        try {
            Object json = null;
            if (Collection.class.isAssignableFrom(token.getRawType())) {
                json = new JSONArray(src);
            } else if (Map.class.isAssignableFrom(token.getRawType())) {
                json = new JSONObject(src);
            } else {
                throw new JsonParseException("暂不支持除了Map和Collection之外类型的解析");
            }

            return (T) jsonToMapOrCollection(null, token.getType(), json);
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    /**
     * Checks run in order: simple type, Collection, Map, array, then plain object. Any exception
     * anywhere in the walk, including a null input, makes this call return null.
     */
    private static Object toJsonObject(Object o) {
        Object json = null;
        try {
            Class<?> cls = o.getClass();
            // 如果是简单类型，则直接返回原对象
            if (ReflectUtil.isSimpleType(cls)) {
                return o;
            }
            //如果是集合类型Collection
            else if (Collection.class.isAssignableFrom(cls)) {
                JSONArray array = new JSONArray();
                for (Object object : (Collection<?>) o) {
                    array.put(toJsonObject(object));
                }
                return array;
            }
            //如果是Map类型
            else if (Map.class.isAssignableFrom(cls)) {
                // The container is created lazily, so the first entry's key decides the shape: a
                // simple key gives a JSONObject keyed by its string form, for example {"a":1}.
                // Other keys give a JSONArray of [key, value] pairs. An empty map produces null.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    Object mapKey = entry.getKey();
                    Object mapValue = entry.getValue();
                    Object k = toJsonObject(mapKey);
                    Object v = toJsonObject(mapValue);
                    /*
                     * <?, ?>的通配符表达的意思是不明确的，即未知的
                     * 也就是说里面到底是什么类型无法确定
                     * 我们不能强行转换为JSONObject(因为无法保证解析出来的key是简单类型)
                     * 如果不是可以直接放入json对象的话，只能迂回的变成JSONArray对象
                     */
                    if (ReflectUtil.isSimpleType(mapKey.getClass())) {
                        if (json == null) {
                            json = new JSONObject();
                        }
                        ((JSONObject) json).put(k.toString(), v);
                    } else {
                        if (json == null) {
                            json = new JSONArray();
                        }
                        JSONArray jsonPair = new JSONArray();
                        jsonPair.put(k);
                        jsonPair.put(v);
                        ((JSONArray) json).put(jsonPair);
                    }
                }
                return json;
            }
            //如果是数组
            else if (cls.isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0, n = Array.getLength(o); i < n; i++) {
                    Object object = Array.get(o, i);
                    array.put(toJsonObject(object));
                }
                return array;
            }
            //否则就是普通对象,遍历每个属性即可
            else {
                JSONObject newJson = new JSONObject();
                // 不仅仅需要遍历当前元类型
                // 还需要遍历父类型的属性
                for (; !Object.class.equals(cls); cls = cls.getSuperclass()) {
                    for (Field f : cls.getDeclaredFields()) {
                        if (skip(f)) {
                            continue;
                        }
                        f.setAccessible(true);
                        // A null field converts to null, and org.json put with a null value
                        // removes the key, so null fields are left out of the output.
                        newJson.put(fieldName(f), toJsonObject(f.get(o)));
                    }
                }
                return newJson;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @param lastObject 上一个缓存对象，可能为null
     * @param cls        当前类型
     * @param object     json对象
     * @throws JsonParseException
     */
    private static Object jsonToActualTypeObject(Object lastObject, Class<?> cls, Object object)
            throws JsonParseException {
        Object newObject = null;
        try {
            if (ReflectUtil.isSimpleType(cls)) {
                return jsonToBaseType(cls, object, lastObject);
            } else if (cls.isArray()) {
                if (!(object instanceof JSONArray)) {
                    throw new JsonParseException("Can not parse array with " + object);
                }
                Class<?> componentType = cls.getComponentType();
                JSONArray array = (JSONArray) object;
                int len = array.length();
                newObject = Array.newInstance(componentType, len);
                for (int i = 0; i < len; i++) {
                    // JSON null entries are passed on as Java null; a primitive array keeps its 0
                    // or false there.
                    Object value = array.isNull(i) ? null : array.opt(i);
                    Object element = jsonToActualTypeObject(null, componentType, value);
                    if (element != null) Array.set(newObject, i, element);
                }
                return newObject;
            } else if (Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
                return jsonToMapOrCollection(lastObject, cls, object);
            } else {
                // Enums are not parsed; the result is null, and an enum-typed field is set to
                // null.
                if (cls.isEnum()) {
                    return null;
                }
                // If the JSON value is not an object, for example a string given for a bean field,
                // nothing is created and null is returned.
                if (object instanceof JSONObject) {
                    // 如果上一个对象属于当前的cls类型，那么可以不用再次new一个了
                    if (lastObject != null && lastObject.getClass().equals(cls)) {
                        newObject = lastObject;
                    }
                    // 否则需要实例化
                    else {
                        newObject = ReflectUtil.newInstance(cls, new Object[0]);
                    }
                    if (newObject != null) {
                        JSONObject json = (JSONObject) object;
                        // 不仅仅需要遍历当前元类型
                        // 还需要遍历父类型的属性
                        for (; !Object.class.equals(cls); cls = cls.getSuperclass()) {
                            Field[] fields = cls.getDeclaredFields();
                            for (Field f : fields) {
                                if (skip(f)) {
                                    continue;
                                }
                                f.setAccessible(true);
                                // A missing key or a JSON null leaves the field as it is, keeping
                                // whatever the constructor set.
                                Object value = opt(json, fieldName(f));
                                if (value == null) {
                                    continue;
                                }

                                Object fieldValue = null;
                                Type type = f.getGenericType();
                                // The current field value is passed as the target, so a list the
                                // constructor already created is appended to rather than replaced.
                                if (ReflectUtil.isParameterizedType(type)) {
                                    fieldValue = resolveGenericTypeObject(f.get(newObject),
                                            (ParameterizedType) f.getGenericType(), value);
                                } else if (type instanceof Class) {
                                    fieldValue = jsonToActualTypeObject(f.get(newObject), f.getType(), value);
                                } else {
                                    throw new JsonParseException(
                                            "Unsupported type " + f.getType().getCanonicalName());
                                }
                                f.set(newObject, fieldValue);
                            }
                        }
                    }
                }
                return newObject;
            }
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    /**
     * Final, static and transient fields are skipped both when writing JSON and when parsing it.
     */
    private static boolean skip(Field field) {
        int mods = field.getModifiers();
        if (Modifier.isFinal(mods) || Modifier.isStatic(mods) || Modifier.isTransient(mods)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts a parameterized type only when its raw class is a Map, Collection or Iterator. The
     * target, if not null, is filled in place instead of a new instance.
     */
    private static Object resolveGenericTypeObject(Object target, ParameterizedType type, Object json)
            throws JsonParseException {
        try {
            // 目前所能支持的只有Map\Collection\Iterator及其实现类
            Type rawType = type.getRawType();
            if (!(rawType instanceof Class)) {
                throw new JsonParseException(
                        "Can not parse type " + type + " while the raw type is not a actual type");
            }
            Class<?> rawClass = (Class<?>) rawType;
            if (Collection.class.isAssignableFrom(rawClass) || Map.class.isAssignableFrom(rawClass)
                    || Iterator.class.isAssignableFrom(rawClass)) {
                return jsonToMapOrCollection(target, type, json);
            } else {
                throw new JsonParseException("Unsupported generic type");
            }
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object jsonToMapOrCollection(Object lastObject, Type type, Object object) throws Exception {
        Class<?> rawClass = null;
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            ParameterizedType ptype = (ParameterizedType) type;
            Type rawType = ptype.getRawType();
            rawClass = (Class<?>) rawType;
            args = ptype.getActualTypeArguments();
        } else if (type instanceof Class) {
            rawClass = (Class<?>) type;
            args = findActualTypes(type);
        }

        Object newObject = lastObject == null ? ReflectUtil.newInstance(rawClass, new Object[0]) : lastObject;
        if (args == null || args.length == 0) {
            return newObject;
        }

        // A shape mismatch, such as a JSON object given for a list, leaves the collection
        // unchanged without any error.
        if ((newObject instanceof Collection<?>) && (object instanceof JSONArray)) {
            JSONArray array = (JSONArray) object;
            for (int i = 0; i < array.length(); i++) {
                // JSON null elements and elements that convert to null are dropped, so [1,null,2]
                // into List<Integer> gives [1,2].
                Object value = array.isNull(i) ? null : array.opt(i);
                Object element = jsonToObject(null, args[0], value);
                // 解析结果为null的元素不加入集合
                if (element != null) {
                    ((Collection<Object>) newObject).add(element);
                }
            }
        } else if ((newObject instanceof Map<?, ?>) && (object instanceof JSONObject)) {
            JSONObject json = (JSONObject) object;
            Map<Object, Object> map = (Map<Object, Object>) newObject;
            Type keyType = args[0];
            Type valueType = args[1];
            // 目前只支持String作为key
            if (keyType instanceof Class && String.class.equals(keyType)) {
                Iterator<?> iter = json.keys();
                while (iter.hasNext()) {
                    // 此处暂且认为key是String类型
                    String key = iter.next().toString();
                    Object value = opt(json, key);
                    // Unlike collections, a null value is still stored, so {"a":null} gives a map
                    // holding "a" mapped to null.
                    map.put(key, jsonToObject(null, valueType, value));
                }
            } else {
                throw new JsonException("Complex map key is not supported currently");
            }
        }
        return newObject;
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so callers treat both as no
     * value.
     */
    private static Object opt(JSONObject json, String name) {
        if (json == null || name == null) {
            return null;
        }
        return json.isNull(name) ? null : json.opt(name);
    }

    /**
     * The SerializedKey value replaces the Java field name in both directions, so output written
     * by toJson parses back into the same field.
     */
    private static String fieldName(Field f) {
        SerializedKey sk = f.getAnnotation(SerializedKey.class);
        return sk != null ? sk.value() : f.getName();
    }

    /**
     * Dispatches on the kind of Type. A ParameterizedType goes to resolveGenericTypeObject and a
     * plain class to jsonToActualTypeObject; anything else, such as a wildcard, is rejected.
     */
    private static Object jsonToObject(Object lastObject, Type type, Object object) throws JsonParseException {
        // 泛型类型
        Object result = null;
        if (type instanceof ParameterizedType) {
            result = resolveGenericTypeObject(lastObject, (ParameterizedType) type, object);
        } else if (type instanceof Class) {
            result = jsonToActualTypeObject(lastObject, (Class<?>) type, object);
        } else {
            throw new JsonParseException("Unsupported generic type");
        }
        return result;
    }

    /*
     * 除int、long、double、float、boolean及其包装类型之外的类型均以字符串形式返回
     */
    private static Object jsonToBaseType(Class<?> clazz, Object object, Object defaultValue) {
        // Every value goes through its string form, so 12 and "12" both give int 12. An unparsable
        // number gives 0, e.g. "abc" for an int. A boolean is true only for "true", ignoring case.
        // A JSON null entry gives null.
        if (object == null) return null;
        String val = object.toString();
        if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
            return strToInt(val);
        } else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
            return strToLong(val);
        } else if (double.class.equals(clazz) || Double.class.equals(clazz)) {
            return strToDouble(val);
        } else if (float.class.equals(clazz) || Float.class.equals(clazz)) {
            return strToFloat(val);
        } else if (boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
            return strToBool(val, false);
        }
        // Every other simple type gets the string form, so a nested JSON object given for a String
        // field yields its JSON text.
        return val;
    }

    private static Type[] findActualTypes(Type type) {
        // Climbs the generic superclass chain until it reaches a ParameterizedType. Past Object
        // the chain ends in null, and the method returns null. So does a plain ArrayList or
        // HashMap, whose superclass names only type variables, such as AbstractList<E>.
        while (type instanceof Class<?>) {
            type = ((Class<?>) type).getGenericSuperclass();
        }

        if (type instanceof ParameterizedType) {
            Type[] args = (((ParameterizedType) type)).getActualTypeArguments();
            // Only the first type argument is checked for being an unresolved type variable.
            return args[0] instanceof TypeVariable ? null : args;
        }
        return null;
    }

    /**
     * Integer.valueOf rejects decimals and out-of-range text, so a JSON 12.5 for an int field
     * gives 0, as does 3000000000.
     */
    private static int strToInt(String num) {
        try {
            return Integer.valueOf(num);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Long.valueOf also rejects exponent forms, so 1e3 for a long field gives 0.
     */
    private static long strToLong(String num) {
        try {
            return Long.valueOf(num);
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * Float.valueOf accepts decimal and exponent text, so 1e3 gives 1000.0; unparsable text gives
     * 0.
     */
    private static float strToFloat(String num) {
        try {
            return Float.valueOf(num);
        } catch (Exception e) {
        }
        return 0f;
    }

    /**
     * Same rule as strToFloat with double precision; "NaN" and "Infinity" parse to those special
     * values.
     */
    private static double strToDouble(String num) {
        try {
            return Double.valueOf(num);
        } catch (Exception e) {
        }
        return 0d;
    }

    private static boolean strToBool(String value, boolean defaultValue) {
        try {
            return Boolean.valueOf(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
