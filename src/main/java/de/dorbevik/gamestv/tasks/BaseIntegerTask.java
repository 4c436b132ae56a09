package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

/**
 * Task taking integer parameters (a page to load).
 */
public abstract class BaseIntegerTask extends ProgressTask<Integer> {

    public BaseIntegerTask(Context context, View progressBar) {
        super(context, progressBar);
    }
}
