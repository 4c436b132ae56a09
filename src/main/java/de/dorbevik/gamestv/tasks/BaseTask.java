/*
 * Fixes ProgressTask's parameter type to String, so subclasses are started with
 * execute(String...).
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

/**
 * Task taking string parameters.
 */
public abstract class BaseTask extends ProgressTask<String> {

    public BaseTask(Context context, View progressBar) {
        super(context, progressBar);
    }
}
