/*
 * Downloads the channel list on a background thread and reports it once through ChannelsCallback
 * on the main thread. A failed request or parse leaves data null, and the callback then receives
 * null.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.utils.SystemUtils;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChannelsTask extends BaseTask {

    public interface ChannelsCallback {
        /**
         * channels is null when the request failed or the response had no "Channel" entry.
         */
        void onResult(@Nullable RightList<Channel> channels);
    }

    private static final String TAG = ChannelsTask.class.getSimpleName();

    private ContentData data;
    private ChannelsCallback callback;

    public ChannelsTask(View progressBar, Context context, ChannelsCallback callback) {
        super(context, progressBar);
        // context here is a field inherited from BaseTask, since this class declares none.
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String url = "http://pubapi-service.example/pubapi/pubchannels";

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
        // With no callback set, the result is simply dropped.
        if (callback != null) {
            RightList<Channel> channel = null;
            if (data != null) {
                channel = data.channel;
            }
            callback.onResult(channel);
            // Clearing the reference makes the callback fire at most once and stops the task
            // holding on to the caller after it finishes.
            callback = null;
        }
    }

    private static class ContentData {
        @JsonProperty("Channel")
        public RightList<Channel> channel;
    }
}
