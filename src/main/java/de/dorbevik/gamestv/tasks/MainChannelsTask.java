/*
 * Fetches the full channel list, publishes it in SystemUtils.CHANNELS, and fills a ViewPager whose
 * pages each show two channel icons. The fetch step stores the parsed response in data. The result
 * step keeps only channels flagged for the homescreen, sorts them by homescreen sort key, pairs
 * them in order, and hands the pairs to a PagerChannelsAdapter. A failed request or an empty
 * channel list shows the no-connection message instead.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.adapter.PagerChannelsAdapter;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.entities.PagerItem;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MainChannelsTask extends BaseTask {
    private static final String TAG = MainChannelsTask.class.getSimpleName();
    /**
     * One Pair per pager page, filled in onPostExecute and passed to the adapter.
     */
    private RightList<Pair<PagerItem, PagerItem>> pairRightList;
    private ViewPager pager;
    private Context context;
    private ContentData data;

    public MainChannelsTask(Context context, View progressBar, ViewPager pager) {
        super(context, progressBar);
        this.pager = pager;
        this.context = context;
        pairRightList = new RightList<Pair<PagerItem, PagerItem>>();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String url = "http://services.videoportal.example/pubapi/pubchannels";
            HttpResponse response = RequestUtils.getHttpResponse(url);
            // Only a 200 response is parsed. Other statuses and any exception yield false.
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
    protected void onPostExecute(Boolean isSucces) {
        super.onPostExecute(isSucces);
        // An empty response is handled like a failed request. The global list receives every
        // channel, including those hidden from the homescreen.
        if (isSucces && data.channel.size() > 0) {
            SystemUtils.CHANNELS = data.channel;
            List<Channel> channels = getChannelListHome(data.channel);
            // Sorting works on the filtered copy, so SystemUtils.CHANNELS keeps the server order.
            Collections.sort(channels, new ChannelComaparator());
            Log.i(TAG, "Sorted Channels BEGIN");
            for (Channel _channel:channels){
                Log.i(TAG," "+_channel.getId());
            }
            Log.i(TAG, "Sorted Channels END");
            // pad to an even count so every pager page holds two channels
            if (channels.size() % 2 != 0) {
                // The appended Channel fills the second slot of the last page. For example, 5
                // homescreen channels become 6 and give 3 pages.
                channels.add(new Channel(0L, 131313L, "test", "test", null, null, 8998L, null, true, true, null));
            }
            // Channels are paired by position, so page i holds channels 2i and 2i+1. With 6
            // channels, page 2 gets channels 4 and 5. If no channel is flagged for the homescreen,
            // the loop runs zero times and the adapter gets no pages.
            for (int i = 0; i < channels.size() / 2; i++) {
                Channel channel1 = channels.get(i * 2);
                Channel channel2 = channels.get(i * 2 + 1);
                pairRightList.add(new Pair<PagerItem, PagerItem>(new PagerItem(channel1.getId(), channel1.getHomescreenIconURL()),
                                new PagerItem(channel2.getId(), channel2.getHomescreenIconURL())
                        )
                );
            }
            pager.setAdapter(new PagerChannelsAdapter(pairRightList, context));
        } else {
            SystemUtils.showNoConnection(context);
        }
    }

    /**
     * Returns a new list holding only channels whose isVisibleOnHomescreen is true, keeping their
     * order and leaving the input untouched.
     */
    private static List<Channel> getChannelListHome(List<Channel> objects) {
        List<Channel> channels = new ArrayList<Channel>();
        for (Channel object : objects) {
            if (object.isVisibleOnHomescreen()) {
                channels.add(object);
            }
        }
        return channels;
    }

    /**
     * Orders channels by their homescreen sort key.
     */
    public class ChannelComaparator implements Comparator<Channel> {

        @Override
        public int compare(Channel lhs, Channel rhs) {
            // Ascending order. Keys 3 and 7 give -4, so the channel with key 3 comes first.
            return (int) (lhs.getHomescreenSortKey() - rhs.getHomescreenSortKey());
        }
    }

    /**
     * Jackson target mapping the JSON array under Channel to channel.
     */
    private static class ContentData {
        @JsonProperty("Channel")
        public RightList<Channel> channel;
    }
}
