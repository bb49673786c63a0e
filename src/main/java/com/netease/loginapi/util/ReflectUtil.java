/*
 * Reflection helpers that decide whether a class is a simple value type, read generic type
 * arguments from fields, and build instances. They can create collection interfaces, arrays, and
 * classes through a constructor whose parameters match the given argument values. newInstance and
 * newInstanceWithArgs both rely on findConstructor. findConstructor considers only public
 * constructors and matches them by argument count and by isSameBoxedType.
 */
package com.netease.loginapi.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectUtil {
    /**
     * Only int, float, boolean, long and double are mapped; short, byte and char have no entry.
     */
    private static HashMap<Class<?>, Class<?>> PRIMITIVE_WRAPPERS = new HashMap<Class<?>, Class<?>>();
    /**
     * This holds String plus the same five types in both primitive and wrapper form.
     */
    private static List<Class<?>> SIMPLE_TYPES = null;
    static {
        PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
        PRIMITIVE_WRAPPERS.put(float.class, Float.class);
        PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
        PRIMITIVE_WRAPPERS.put(long.class, Long.class);
        PRIMITIVE_WRAPPERS.put(double.class, Double.class);
    }

    static {
        SIMPLE_TYPES = new ArrayList<Class<?>>();
        SIMPLE_TYPES.add(String.class);
        SIMPLE_TYPES.add(int.class);
        SIMPLE_TYPES.add(float.class);
        SIMPLE_TYPES.add(boolean.class);
        SIMPLE_TYPES.add(long.class);
        SIMPLE_TYPES.add(double.class);

        SIMPLE_TYPES.add(Integer.class);
        SIMPLE_TYPES.add(Float.class);
        SIMPLE_TYPES.add(Boolean.class);
        SIMPLE_TYPES.add(Long.class);
        SIMPLE_TYPES.add(Double.class);
    }

    /**
     * 判断是否是简单类型
     */
    public static boolean isSimpleType(Class<?> clazz) {
        // Membership is by class equality, so any other type, such as short or a subclass, gives
        // false.
        return SIMPLE_TYPES.contains(clazz);
    }

    /**
     * Returns the actual type parameters
     * 
     * @param field
     * @return
     */
    public static Type[] getGenericArgs(Field field) {
        // For a field declared as List<String>, this returns an array holding String.class. A raw
        // or non-generic field gives null.
        Type fieldType = field.getGenericType();
        if (fieldType instanceof ParameterizedType) {
            // If the field is a parameterized type
            ParameterizedType paramType = (ParameterizedType) fieldType;
            // Arguments can themselves be parameterized. For Map<String, List<Integer>>, the
            // second element is a ParameterizedType, not a Class.
            return paramType.getActualTypeArguments();
        }
        return null;
    }

    public static Type[] getTypeArgs(ParameterizedType pt) {
        return pt.getActualTypeArguments();
    }

    public static boolean isParameterized(Type type) {
        return type instanceof ParameterizedType;
    }

    public static Object convertValue(Type fieldType, Object fieldValue) {
        if (fieldValue instanceof JSONArray) {
            // 如果字段类型是parameterized type
            if (fieldType instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType) fieldType;
                Type[] args = paramType.getActualTypeArguments();
            }
            // 如果字段类型是array type
            else if (fieldType instanceof Class<?>) {
                // is it Class ( array / java.lang.String )

            }
        } else if (fieldValue instanceof JSONObject) {

        } else if (fieldValue == null) {

        } else {

        }
        return null;
    }

    /**
     * Returns whether a field is of type Parameterized.
     */
    public static boolean isParameterizedField(Field field) {
        // Uses the declared generic type, so a raw List field gives false while List<String> gives
        // true.
        Type fieldType = field.getGenericType();
        return isParameterizedType(fieldType);
    }

    public static boolean isParameterizedType(Type fieldType) {
        // If the field is a parameterized type
        return (fieldType instanceof ParameterizedType);
    }

    /**
     * Returns a new instance of Object which is the class or one of the superclass.
     * 
     * @param clazz
     * @param args
     *            Arguments
     * @return
     */
    public static Object newInstance(Class<?> clazz, Object... args) throws Exception {

        try {
            // For the Set, List and Map interfaces this returns HashSet, ArrayList or HashMap.
            // Concrete implementations fall through to the constructor lookup below.
            if (Set.class.isAssignableFrom(clazz)) {
                if (clazz.isInterface())
                    return new HashSet<Object>();
            } else if (List.class.isAssignableFrom(clazz)) {
                if (clazz.isInterface())
                    return new ArrayList<Object>();
            } else if (Map.class.isAssignableFrom(clazz)) {
                if (clazz.isInterface())
                    return new HashMap<Object, Object>();
            } else if (clazz.isArray()) {
                // The size comes from args[0], which must be an Integer.
                // newInstance(String[].class, 3) returns a String[3] of nulls, and a non-Integer
                // first argument throws ClassCastException.
                int size = (args == null || args.length == 0) ? 0 : (Integer) args[0];
                return Array.newInstance(clazz.getComponentType(), size);
            } else if (Iterator.class.isAssignableFrom(clazz)) {
                if (clazz.isInterface()) {
                    throw new UnsupportedOperationException("Iterator is not implements");
                }
            } else if (clazz.isInterface()) {
                // Any other interface yields null rather than an exception.
                return null;
            }
            if (args != null && args.length > 0) {
                // When no public constructor matches, findConstructor returns null and the
                // no-argument path below is tried instead.
                Constructor<?> constructor = findConstructor(clazz, args);
                if (constructor != null) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }
            try {
                // If the no-argument constructor is missing or fails, the first public constructor
                // is called with every argument null. The order getConstructors returns is
                // unspecified. A primitive parameter makes that call throw
                // IllegalArgumentException, which propagates.
                return clazz.newInstance();
            } catch (Exception e) {
                Constructor<?>[] constructors = clazz.getConstructors();
                if (constructors != null && constructors.length > 0) {
                    Constructor<?> constructor = constructors[0];
                    constructor.setAccessible(true);
                    return constructor.newInstance(new Object[(constructor.getParameterTypes() == null) ? 0
                            : constructor.getParameterTypes().length]);
                }
            }
        } catch (Exception e) {
            // Exceptions are rethrown unchanged, so callers see the reflective cause directly.
            throw e;
        }
        // This is reached when the class has no public constructors and newInstance failed.
        return null;
    }

    /**
     * Returns a new instance
     * 
     * @throws NoSuchMethodException
     */
    public static Object newInstanceWithArgs(Class<?> clazz, Object... args) throws NoSuchMethodException {
        /*
         * Throws 1. InstantiationException - if this Constructor object represents an abstract class 2. IllegalAccessException -
         * if the underlying Constructor is inaccessible. 3. IllegalArgumentException - if the number of actual and formal
         * parameters differ; if an unwrapping conversion for primitive arguments fails; or if, after possible unwrapping, a
         * parameter value cannot be converted to the corresponding formal parameter type by a method invocation conversion;
         * if this constructor pertains to an enum type. 4. InvocationTargetException - if the underlying constructor throws an
         * exception. 5. ExceptionInInitializerError - if the initialization provoked by this method fails.
         */
        try {
            // With no args this needs a public no-argument constructor. Any failure, including an
            // exception thrown by the constructor itself, reaches the caller only as
            // NoSuchMethodException with a message.
            Constructor<?> constructor = findConstructor(clazz, args);

            if (constructor != null) {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } else {
                throw new NoSuchMethodException("Can not find construct with given args " + Arrays.asList(args));
            }
        } catch (Exception e) {
            throw new NoSuchMethodException("Can not find construct with given args " + e.getMessage());
        }
    }

    private static Constructor<?> findConstructor(Class<?> clazz, Object[] args) throws NoSuchMethodException {
        // Empty args mean the public no-argument constructor. getConstructor throws
        // NoSuchMethodException when there is none.
        if (args == null || args.length == 0) {
            Constructor<?> defaultConstructor = clazz.getConstructor();
            defaultConstructor.setAccessible(true);
            return defaultConstructor;
        }
        // The first public constructor whose parameter count equals args.length, and whose
        // parameters each accept the matching non-null argument, wins. For example, args ("a", 5)
        // match (String, int), because 5 boxes to Integer.
        Constructor<?>[] constructors = clazz.getConstructors();
        for (Constructor<?> target : constructors) {
            // check parameter
            int paramCount = (target.getParameterTypes() == null) ? 0 : target.getParameterTypes().length;
            // Zero-parameter constructors are never chosen here, since args is non-empty at this
            // point.
            if (paramCount <= 0 || paramCount != args.length)
                continue;
            int index = 0;
            for (Class<?> paramType : target.getParameterTypes()) {
                Object arg = args[index];
                // A null argument matches any parameter type. A mismatch breaks early, so index
                // stays below paramCount and the candidate is rejected.
                if (arg != null && !isSameBoxedType(paramType, arg.getClass()))
                    break;
                index++;
            }
            if (index == paramCount)
                return target;
        }
        return null;
    }

    /**
     * Check if the given variable type and filed type is same type, for boxed type.
     */
    static boolean isSameBoxedType(Class<?> fieldType, Class<?> valueType) {
        // For the five numeric and boolean types, the primitive and wrapper forms count as the
        // same. There is no widening, so an Integer value does not match a long parameter.
        if (Integer.class.isAssignableFrom(fieldType) || int.class.isAssignableFrom(fieldType)) {
            return Integer.class.isAssignableFrom(valueType) || Integer.class.isAssignableFrom(valueType);
        }
        if (Double.class.isAssignableFrom(fieldType) || double.class.isAssignableFrom(fieldType)) {
            return Double.class.isAssignableFrom(valueType) || double.class.isAssignableFrom(valueType);
        }
        if (Float.class.isAssignableFrom(fieldType) || float.class.isAssignableFrom(fieldType)) {
            return Float.class.isAssignableFrom(valueType) || float.class.isAssignableFrom(valueType);
        }
        if (Long.class.isAssignableFrom(fieldType) || long.class.isAssignableFrom(fieldType)) {
            return Long.class.isAssignableFrom(valueType) || long.class.isAssignableFrom(valueType);
        }
        if (Boolean.class.isAssignableFrom(fieldType) || boolean.class.isAssignableFrom(fieldType)) {
            return Boolean.class.isAssignableFrom(valueType) || boolean.class.isAssignableFrom(valueType);
        }
        // java.lang.String and others
        // call equals() if both are NOT NULL
        return (fieldType == null) ? (valueType == null) : fieldType.equals(valueType);
    }

}
