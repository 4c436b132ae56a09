package com.bratetra.bratetra.collections;

/**
 * One reduce step: combines the previous accumulator with an item into the next.
 */
public interface Function<E, T> {
    /**
     * @param accumulator last value after last {@code apply}
     * @param item current item of a list
     * @return apply function for two objects
     */
    E apply(E accumulator, T item);
}
