/*
 * Null-tolerant list helpers. Collections and arrays are copied into a new ArrayList, with null
 * passed through as null, and the emptiness test treats null as empty.
 */
package com.evnotec.xiaomaiquan.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CollectionsUtil {

    /**
     * A new list with the same items, or null for null.
     */
    public static <T> ArrayList<T> newArrayListOrNull(Collection<T> collection) {
        return collection == null ? null : new ArrayList<>(collection);
    }

    public static <T> ArrayList<T> newArrayListOrNull(T[] array) {
        // Arrays.asList gives a fixed-size view backed by the array, so it is copied into an
        // ArrayList to allow adding and removing.
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
