/*
 * Captures a generic type at run time. Subclass it anonymously, for example new
 * TType<List<String>>(){}, and getTType returns List<String>.
 */
package com.lorberix.http.httprequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * for GSON deserialization
 *
 * @param <T>
 */
public abstract class TType<T> {
    public final Type getTType() {
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
        return parameterizedType.getActualTypeArguments()[0];
    }
}
