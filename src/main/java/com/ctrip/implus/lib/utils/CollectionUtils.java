/*
 * Answers whether a collection or map has no elements, counting null as empty so callers need no
 * null check first; the isNotEmpty forms are the plain negation.
 */
package com.ctrip.implus.lib.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks of collections and maps.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
