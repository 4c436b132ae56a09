/*
 * Four fixed maximum runtimes, each with its length in seconds and a display string resource.
 * Ordinal order is the row order of FragmentLength's list.
 */
package de.dorbevik.gamestv.entities;

import de.dorbevik.gamestv.R;

/**
 * Longest video runtime for My channel. getLength() is in seconds.
 */
public enum EnumLength {
    MINUTES_5(300, R.string.length_5),
    MINUTES_10(600, R.string.length_10),
    MINUTES_20(1200, R.string.length_20),
    MINUTES_30(1800, R.string.length_30);

    /**
     * Seconds, e.g. MINUTES_10 is 10 × 60 = 600.
     */
    private final int length;
    private final int nameRes;

    EnumLength(int length, int nameRes) {
        this.length = length;
        this.nameRes = nameRes;
    }

    public int getLength() {
        return length;
    }

    public int getNameRes() {
        return nameRes;
    }
}
