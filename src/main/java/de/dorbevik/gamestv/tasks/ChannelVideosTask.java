/*
 * Loads one page of videos for a channel, optionally together with videos named in a push, and
 * feeds them into the fragment's ListView. doInBackground fetches the push video IDs first, then
 * the channel page, and merges the two so push videos come first. onPostExecute either creates the
 * VideoAdapter or adds to the existing one. It then tells FragmentChannelVideos whether to play
 * push videos or start ads, and whether paging has ended. params[0] is the page start offset for
 * both requests.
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
import de.dorbevik.gamestv.adapter.VideoAdapter;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.fragments.FragmentChannelVideos;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.Locale;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChannelVideosTask extends BaseIntegerTask {

    private static final String TAG = ChannelVideosTask.class.getSimpleName();
    /**
     * Number of videos requested per call; both requests use it.
     */
    private final int PAGE_SIZE = 10;
    private Context context;
    private ContentData data;
    private Channel channel;
    private String videosIds;

    private ListView listView;
    private FragmentChannelVideos fragmentChannelVideos;
    /**
     * When true, loaded videos go through addVideosFromPushes instead of being appended at the
     * end.
     */
    private boolean addToTop;

    public ChannelVideosTask(Context context, View progressBar, Channel channel, String videosIds, FragmentChannelVideos fragmentChannelVideos, ListView listView) {

         this(context,progressBar, channel, videosIds, fragmentChannelVideos, listView, false);
    }

    public ChannelVideosTask(Context context, View progressBar, Channel channel, String videosIds, FragmentChannelVideos fragmentChannelVideos, ListView listView, boolean addToTop) {
        super(context, progressBar);
        this.context = context;
        this.channel = channel;
        this.videosIds = videosIds;
        this.listView = listView;
        this.fragmentChannelVideos = fragmentChannelVideos;
        this.addToTop = addToTop;

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {

            //request to get video by push ids
            HttpResponse response;
            // Stays 0 when no push IDs are given, so without a channel the final branch returns
            // false.
            int videoUrlsResponseStatus = 0;
            if (videosIds != null) {
                String url = "http://pubapi-service.example/pubapi/pubvideos?pageSize=%d&pageStart=%d&videoIdList=%s";
                url = String.format(Locale.getDefault(), url, PAGE_SIZE, params[0], videosIds);
                // Removes spaces and brackets so a list-style ID string becomes a plain comma
                // list, e.g. videoIdList=[5, 7] turns into videoIdList=5,7.
                url = url.replaceAll("\\s+", "").replaceAll("\\[", "").replaceAll("\\]", "");

                Log.i(TAG, "url = " + url);
                response = RequestUtils.getHttpResponse(url);

                videoUrlsResponseStatus = response.getStatusLine().getStatusCode();
                if (videoUrlsResponseStatus == HttpStatus.SC_OK) {
                    data = SystemUtils.MAPPER.readValue(response.getEntity().getContent(), ContentData.class);
                    if(data!=null && data.video!=null) {
                        for(Video video :data.video){
                            // Push videos are flagged so they are shown even if already watched.
                            video.setIgnoreAlreadyWatched(true);
                        }
                    }
                    Log.i(TAG, "Data.video: " + data.video);
                }
            }


            if (channel != null) {
                String url;
                // Channel id 1 requests the most-viewed list without a channelId parameter; any
                // other id filters by channel.
                if(channel.getId() == 1){
                    url = "http://pubapi-service.example/pubapi/pubvideos/gamestv24?pageSize=%d&pageStart=%d&order=mostviewed";
                    url = String.format(Locale.getDefault(), url, PAGE_SIZE, params[0]);
                }
                else {
                    url = "http://pubapi-service.example/pubapi/pubvideos/gamestv24?channelId=%d&pageSize=%d&pageStart=%d";
                    url = String.format(Locale.getDefault(), url, channel.getId(), PAGE_SIZE, params[0]);
                }

                url = url.replaceAll("\\s+", "").replaceAll("\\[", "").replaceAll("\\]", "");

                Log.i(TAG, "url = " + url);
                response = RequestUtils.getHttpResponse(url);

                int status = response.getStatusLine().getStatusCode();
                Log.i(TAG, "status code: " + String.valueOf(status));
                // A non-200 status here ends in false even when push videos were already fetched.
                if (status == HttpStatus.SC_OK) {

                    ContentData channelData = SystemUtils.MAPPER.readValue(response.getEntity().getContent(), ContentData.class);
                    // Channel videos are appended after the push videos; if the push request gave
                    // nothing, the channel page becomes the whole result.
                    if(data!=null && data.video != null){
                        if (channelData.video != null)
                            data.video.addAll(channelData.video);
                    }
                    else {
                        data = channelData;
                    }
                    Log.i(TAG, "Data.video: " + data.video);

                    // Every video in the merged list, push ones included, gets this channel's id.
                    // An error here is printed, but the load still counts as successful.
                    try {
                        long channelId = channel != null ? channel.getId() : -666L;
                        for (Video video : data.video) {
                            video.setChannelId(channelId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            else if(videoUrlsResponseStatus == HttpStatus.SC_OK){
                // Without a channel, success depends only on the push request having returned 200.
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
        if (result) {

            // -1 means no push videos were inserted, which leads to starting the ad engine below.
            int pushVideosStartPosition = -1;

            // for the first initialize adapter and set it to listView
            // in other call, add new videos  to adapter
            if(listView.getAdapter().getCount() == 0){
                // The ListView must already hold an adapter. If that adapter is empty, it is
                // replaced by a new VideoAdapter over this page.
                listView.setAdapter(new VideoAdapter(context, R.layout.item_video, data.video));
            }
            else {

                VideoAdapter videoAdapter = (VideoAdapter) listView.getAdapter();
                if (addToTop)
                    pushVideosStartPosition = videoAdapter.addVideosFromPushes(data.video);
                else
                    videoAdapter.addAll(data.video);

                videoAdapter.notifyDataSetChanged();
            }

            // Push playback starts only when videos were inserted at the top at a valid start
            // position. A load into an empty adapter leaves the position at -1, so it starts ads.
            if((addToTop && pushVideosStartPosition >= 0)){
                fragmentChannelVideos.playVideosFromPush(pushVideosStartPosition);
            }
            else {
                fragmentChannelVideos.startAdEngine();
            }

            // An empty page marks the list as fully loaded; runNotWatchedVideo runs in either
            // case.
            if (data.video.isEmpty()) {
                fragmentChannelVideos.setAllVideosLoaded();
                fragmentChannelVideos.runNotWatchedVideo();
            }
            else{
                fragmentChannelVideos.runNotWatchedVideo();
            }
        }
    }

    /**
     * Maps the response's "Video" array; both requests use this shape.
     */
    private static class ContentData {
        @JsonProperty("Video")
        public RightList<Video> video;
    }
}
