/*
 * Loads a fixed video list for FullScreenTutorialActivity on a background thread and passes it to
 * the activity's setVideos on the main thread. Any non-200 status or exception makes
 * doInBackground return false.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.utils.SystemUtils;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetTutorialsTask extends BaseTask {
    private static final String TAG = GetTutorialsTask.class.getSimpleName();

    private ContentData data;
    /**
     * The activity that receives the result; it must be non-null, since onPostExecute always calls
     * it.
     */
    private FullScreenTutorialActivity activity;

    public GetTutorialsTask(Context context, View progressBar, FullScreenTutorialActivity activity) {
        super(context, progressBar);
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String url = "http://pubapi-service.example/pubapi/pubvideos/17181";
            HttpResponse response = RequestUtils.getHttpResponse(url);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                data = SystemUtils.MAPPER.readValue(response.getEntity().getContent(), ContentData.class);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On failure the activity gets an empty list instead of nothing; on success it gets the
        // parsed "Video" list as it is.
        if (result) {
            activity.setVideos(data.video);
        } else {
            activity.setVideos(new RightList<Video>());
        }
    }

    /**
     * Mirrors the response JSON, whose "Video" array becomes the list.
     */
    private static class ContentData {
        @JsonProperty("Video")
        public RightList<Video> video;
    }
}
