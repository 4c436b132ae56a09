/*
 * Reports one view of a video by requesting that video's view endpoint on a background thread. The
 * response status is read but not used. doInBackground returns false on every path, so
 * onPostExecute receives false.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;

import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.entities.Video;

public class CountVIdeoViewTask extends BaseTask {
    private static final String TAG = CountVIdeoViewTask.class.getSimpleName();


    private Context context;
    private Video video;

    public CountVIdeoViewTask(Video video, Context context, View progressBar) {
        super(context, progressBar);
        this.context = context;
        this.video = video;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if(video == null){
                return false;
            }
            String url = "http://pubapi-service.example/pubapi/pubvideos/%d/view";
            // The video's id fills the %d, e.g. id 42 gives .../pubvideos/42/view. A null video
            // returns before any request is made.
            url = String.format(url, video.getId());
            HttpResponse response = RequestUtils.getHttpResponse(url);

            response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
