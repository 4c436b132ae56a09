package com.bratetra.bratetra.collections;

/**
 * Performs a side effect on one element and returns nothing.
 */
public interface Operation<T> {
    /** @param input element to operate on. */
    void execute(T input);
}
