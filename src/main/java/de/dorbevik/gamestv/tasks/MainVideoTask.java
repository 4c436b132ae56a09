/*
 * Fetches the first page of ten most-viewed videos and hands them to MainActivity. The fetch step
 * stores the parsed response in data. The result step passes the list on only when the request
 * succeeded and returned at least one video.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.utils.SystemUtils;

import org.codehaus.jackson.annotate.JsonProperty;

public class MainVideoTask extends BaseIntegerTask {
    private static final String TAG = MainVideoTask.class.getSimpleName();
    private Context context;
    private ContentData data;
    public MainVideoTask(Context context, View progressBar) {
        super(context, progressBar);
        this.context = context;
    }



    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // The page start is fixed at 0, so any Integer passed in params is ignored.
            String url = String.format("http://services.videoportal.example/pubapi/pubvideos/gamestv24?pageSize=10&pageStart=%d&order=mostviewed",0);
            HttpResponse response = RequestUtils.getHttpResponse(url);
            // A non-200 status or any exception leaves data unset and returns false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                data = SystemUtils.MAPPER.readValue(response.getEntity().getContent(),ContentData.class);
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
        // The stored context must be a MainActivity, because it is cast to one to deliver the
        // list. An empty list is not delivered.
        if (isSucces && !data.video.isEmpty()){
            ((MainActivity)context).setMainVideos(data.video);
        }
    }

    /**
     * Maps the JSON array under Video to the video list.
     */
    private static class ContentData{
        @JsonProperty("Video")
        public RightList<Video> video;
    }

}
