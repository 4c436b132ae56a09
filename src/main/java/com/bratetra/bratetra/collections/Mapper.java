package com.bratetra.bratetra.collections;

/**
 * Converts a single input of type T into a result of type E.
 */
public interface Mapper<E, T> {
    /**
     * @param input unmapped item
     * @return mapped item
     */
    E apply(T input);
}
