/*
 * In the background, requests the URL given at construction through RequestUtils and reports
 * success only for status 200. The execute parameters are ignored.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.net.RequestUtils;

/**
 * Calls a livestream's impression URL once it starts playing.
 */
public class ImpressionLiveVideoTask extends BaseTask {

    private String url;

    public ImpressionLiveVideoTask(Context context, View progressBar, String url) {
        super(context, progressBar);
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpResponse response = RequestUtils.getHttpResponse(url);
            // Any status other than 200 gives false.
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            // A failure such as no network ends as a false result instead of an uncaught exception
            // on the worker thread.
            e.printStackTrace();
        }
        return false;
    }
}
