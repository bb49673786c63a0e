/*
 * Records a generic type at runtime by reading, in the constructor, the type argument of an
 * anonymous subclass's generic superclass. It then derives the raw class of that type. Both values
 * are final and fixed at construction.
 */
package com.netease.loginapi.util.json.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a full generic type, which a Class object alone cannot carry. Create it as an
 * anonymous subclass, e.g. {@code new TypeToken<List<SSOTicket>>(){}}; the type argument is read
 * from that subclass's generic superclass.
 */
public abstract class TypeToken<T> {

    private final Type type;
    private final Class<? super T> rawType;

    @SuppressWarnings("unchecked")
    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        // A raw subclass such as new TypeToken(){} has a plain Class as its superclass and is
        // refused here.
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken must be created with a type argument");
        }
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        this.rawType = (Class<? super T>) rawClassOf(type);
    }

    /**
     * The captured type, e.g. {@code List<SSOTicket>}.
     */
    public Type getType() {
        return type;
    }

    /**
     * The class of the captured type without its arguments, e.g. {@code List}.
     */
    public Class<? super T> getRawType() {
        return rawType;
    }

    private static Class<?> rawClassOf(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            // The raw type of a ParameterizedType is resolved recursively; for example,
            // Map<String, List<Integer>> gives Map.
            return rawClassOf(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            Class<?> component = rawClassOf(((GenericArrayType) type).getGenericComponentType());
            // An empty array of the component class yields the array class; for example,
            // List<String>[] gives List[].
            return Array.newInstance(component, 0).getClass();
        }
        // A type variable or a wildcard has no single class.
        return Object.class;
    }
}
