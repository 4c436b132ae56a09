/*
 * Runs a text search for videos one page at a time and appends each page to a ListView. The
 * constructor URL-encodes the search text once. The fetch step logs a SearchAction analytics event
 * with that text, builds the request for the given page start, and parses a 200 response into
 * data. The result step either installs a new SearchAdapter or extends the existing one.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.SearchAdapter;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearchTask extends BaseIntegerTask {
    private final int PAGE_SIZE = 10;
    private static final String TAG = SearchTask.class.getSimpleName();
    private ContentData data;
    private ListView listView;
    private String  searchText;
    public SearchTask(Context context, View progressBar, ListView listView, String searchText) {
        super(context, progressBar);
        this.listView = listView;
        try{
            // UTF-8 encoding lets spaces and symbols go safely into the query string, for example
            // a space becomes a plus sign. If encoding throws, the raw text is used as is.
            this.searchText = URLEncoder.encode(searchText,"utf-8");
        }catch (Exception e){
            this.searchText = searchText;
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            Map<String, String> paramsAnalytic = new HashMap<String, String>(1);
            // The event carries the encoded text and is sent before the request, so it is logged
            // even when the search itself fails.
            paramsAnalytic.put("SearchText", searchText);
            AnalyticUtils.analyticTrack("SearchAction", paramsAnalytic);
            // params[0] is the offset of the first result on this page. worldId is fixed.
            String url = String.format("http://services.videoportal.example/pubapi/pubvideos/search?searchtext=%s&pageSize=%d&pageStart=%d&worldId=3",searchText,PAGE_SIZE,params[0]);
            Log.i(TAG,url);
            HttpResponse response = RequestUtils.getHttpResponse(url);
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
        // A response without a Video list, or a task built with a null ListView, leaves the list
        // untouched.
        if (isSucces && data.video!=null && listView!=null){
            // An empty adapter means the first page, so a new SearchAdapter replaces it. Otherwise
            // results are appended, which requires the current adapter to be a SearchAdapter.
            if (listView.getAdapter().isEmpty()){
                listView.setAdapter(new SearchAdapter(context, R.layout.item_video,data.video));
            }else{
                ((SearchAdapter)listView.getAdapter()).addAll(data.video);
                ((SearchAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Jackson target mapping the JSON array under Video to video.
     */
    private static class ContentData{
        @JsonProperty("Video")
        public RightList<Video> video;
    }
}
