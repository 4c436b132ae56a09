package de.dorbevik.gamestv.utils;

import android.view.View;

/**
 * Shows the arrow that points back to the playing row while that row is scrolled out of view.
 */
public class ScrollHelper {

    public static void checkArrowVisibility(int firstVisible, int playedPosition, View arrow) {
        if (arrow != null) {
            arrow.setVisibility(playedPosition >= 0 && playedPosition < firstVisible ? View.VISIBLE : View.GONE);
        }
    }
}
