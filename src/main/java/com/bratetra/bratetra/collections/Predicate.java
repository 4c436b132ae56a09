package com.bratetra.bratetra.collections;

/** Used for filtering elements collections by applying custom predicate */
public interface Predicate<T> {
    /**
     * @param input input value to filter
     * @return true if {@code input} satisfies predicate, otherwise false
     */
    boolean apply(T input);
}
