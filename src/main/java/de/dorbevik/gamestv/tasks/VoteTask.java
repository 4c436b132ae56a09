/*
 * Sends a user's vote for one video and records it locally once the server accepts it. The fetch
 * step logs a VoteAction analytics event, then calls the vote endpoint with the video ID, rate and
 * device ID. Only a 200 status counts as success, and only then does the result step store a Voted
 * entry through GamesApplication.dbUtils.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class VoteTask extends BaseTask {
    private static final String TAG = VoteTask.class.getSimpleName();
    private long videoID;
    private int rate;
    public VoteTask(Context context, View progressBar, long videoID,int rate) {
        super(context, progressBar);
        this.videoID = videoID;
        this.rate = rate;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Map<String,String> paramsAnalytic = new HashMap<String, String>();
            // Numbers are turned into strings for the analytics map. For example, videoID 42 and
            // rate 5 become "42" and "5".
            paramsAnalytic.put("videoId",""+videoID);
            paramsAnalytic.put("vote",""+rate);
            AnalyticUtils.analyticTrack("VoteAction",paramsAnalytic);
            // The device ID identifies the voter to the server. The response body is not read,
            // only its status.
            String url = String.format("http://services.videoportal.example/pubapi/pubvideos/%d/vote?vote=%d&platform=android&user=%s",videoID,rate,SystemUtils.getDeviceId(context));
            HttpResponse response = RequestUtils.getHttpResponse(url);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucces){
        super.onPostExecute(isSucces);
        // Votes that failed or got a non-200 status are not stored, so the local record lists only
        // accepted votes.
        if (isSucces){
            GamesApplication.dbUtils.add(new Voted(videoID,rate));
        }
    }
}
