package com.bratetra.bratetra.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * ArrayList with a few helpers. It stays a plain list to Jackson and to Java serialization.
 */
public class RightList<T> extends ArrayList<T> {

    public RightList() {
    }

    public RightList(Collection<? extends T> items) {
        super(items);
    }

    @SafeVarargs
    public static <T> RightList<T> asRightList(T... items) {
        return new RightList<T>(Arrays.asList(items));
    }

    /**
     * Returns null for an empty list.
     */
    public T getFirst() {
        return isEmpty() ? null : get(0);
    }

    /**
     * Returns the first element the predicate accepts, or null when none does.
     */
    public T findBy(Predicate<T> predicate) {
        for (T item : this) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        return null;
    }
}
