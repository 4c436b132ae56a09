/*
 * Loads one page of videos for the main channel list and appends it to a ListView, filtered by the
 * user's platform, genre, fanset and length settings. doInBackground builds the query URL from the
 * page start it receives, fetches it, and parses a 200 response into the data field. onPostExecute
 * reads that field only when the fetch reported success. After each page the fragment is told to
 * run a not-watched video, and an empty page also marks all videos as loaded.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.VideoAdapter;
import de.dorbevik.gamestv.entities.Platform;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.fragments.FragmentMainChannelVideos;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class MainChannelVideosTask extends BaseIntegerTask {
    /**
     * Number of videos requested per page, sent as pageSize in the query.
     */
    private final int PAGE_SIZE = 10;
    private static final String TAG = MainChannelVideosTask.class.getSimpleName();
    private FragmentMainChannelVideos fragmentMainChannelVideos;
    private ContentData data;
    private ListView listView;

    public MainChannelVideosTask(Context context, View progressBar, ListView listView, FragmentMainChannelVideos fragmentMainChannelVideos) {
        super(context, progressBar);
        this.listView = listView;
        this.fragmentMainChannelVideos = fragmentMainChannelVideos;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // params[0] is the page start offset. Calling with no argument throws, and the catch
            // turns that into false.
            String url = buildMainRequest(params[0]);
            HttpResponse response = RequestUtils.getHttpResponse(url);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Kept in a field so onPostExecute can read it. Any non-200 status leaves data
                // unset and returns false.
                data = SystemUtils.MAPPER.readValue(response.getEntity().getContent(), ContentData.class);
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
        if (isSucces){
            // The ListView must already hold an adapter, even an empty one. An empty adapter means
            // the first page, so a new VideoAdapter is installed. Later pages are appended to the
            // existing adapter, which must then be a VideoAdapter.
            if (listView.getAdapter().isEmpty()){
                listView.setAdapter(new VideoAdapter(context,R.layout.item_video,data.video));
            }else{
                ((VideoAdapter)listView.getAdapter()).addAll(data.video);
                ((VideoAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
            // An empty page is taken as the end of the list, so the fragment is marked as fully
            // loaded. runNotWatchedVideo is called in both branches.
            if (data.video.isEmpty()) {
                fragmentMainChannelVideos.setAllVideosLoaded();
                fragmentMainChannelVideos.runNotWatchedVideo();
            } else{
                fragmentMainChannelVideos.runNotWatchedVideo();
            }
        }
    }

    private String buildMainRequest(int pageStart){
        ArrayList<Long> ids = new ArrayList<Long>();
        // Each selected platform setting expands to the list of IDs from Platform.findByValue, so
        // two settings can yield more than two IDs. All of them are joined with commas.
        for (Long ID:SystemUtils.SETTINGS.getPlatformIDs()){
            ids.addAll(Platform.findByValue(ID).getIds());
        }
        String platformIDs = TextUtils.join(",",ids);
        String genresIDs = TextUtils.join(",",SystemUtils.SETTINGS.getGenreIDs());


        // maxRuntime falls back to 0 when no length setting is stored.
        int secondsLength = 0;
        if (SystemUtils.SETTINGS.getLength()!=null){
            secondsLength = SystemUtils.SETTINGS.getLength().getLength();
        }
        return String.format("http://services.videoportal.example/pubapi/pubvideos/gamestv24?platforms=%s&genres=%s&fansetId=%d&maxRuntime=%s&pageSize=%d&pageStart=%d",
                platformIDs,genresIDs,SystemUtils.SETTINGS.getFansetID(),secondsLength,PAGE_SIZE,pageStart);
    }

    /**
     * Jackson target for the response, mapping the JSON array under the key Video to video.
     */
    private static class ContentData {
        @JsonProperty("Video")
        public RightList<Video> video;
    }

}
