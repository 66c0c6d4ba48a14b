package com.lannoren.appmakerstorenative.utils;

import java.util.Collection;

/**
 * Accepts any collection, not only lists; null counts as empty.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** True for null and for an empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
