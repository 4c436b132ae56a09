/*
 * Shows the optional progress view in onPreExecute and hides it in onPostExecute, both on the UI
 * thread, around the subclass's doInBackground. The Boolean result reports success. A subclass
 * that overrides either method must call super to keep this behaviour.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * Task whose progress view, when given, shows while it runs.
 */
public abstract class ProgressTask<Params> extends AsyncTask<Params, Void, Boolean> {

    protected Context context;
    protected View progressBar;

    public ProgressTask(Context context, View progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (progressBar != null) {
            // GONE rather than INVISIBLE also frees the view's space in the layout.
            progressBar.setVisibility(View.GONE);
        }
    }
}
