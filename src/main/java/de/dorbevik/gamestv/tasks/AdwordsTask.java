/*
 * Fetches this app's ad list from the pub ads endpoint on a background thread and hands the first
 * entry's content URL to the caller's Callback on the main thread. A non-200 status or any
 * exception makes doInBackground return false, which becomes callbackFail.
 */
package de.dorbevik.gamestv.tasks;

import android.content.Context;
import android.util.Log;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;

import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.net.RequestUtils;

import de.dorbevik.gamestv.utils.SystemUtils;

import org.codehaus.jackson.annotate.JsonProperty;

public class AdwordsTask extends BaseTask {
    private static final String TAG = AdwordsTask.class.getSimpleName();

    private Context context;
    private ContentData data;
    private Callback callback;

    public AdwordsTask(Callback callback, Context context, View progressBar) {
        super(context, progressBar);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpResponse response = RequestUtils.getHttpResponse("http://pubapi-service.example/pubapi/pubads?platform=android&app=gamestv24");

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // data is only set here, so onPostExecute may dereference it only when the result
                // is true.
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
        Log.i(TAG, "onPostExecute");

        if (result) {
            // An empty or missing "Ad" list still counts as success with a null URL, which lets
            // the caller tell "no ad" apart from a failed request.
            if (data.vasts != null && !data.vasts.isEmpty())
                callback.callbackSuccess(data.vasts.get(0).contentURL);
            else
                callback.callbackSuccess(null);
        } else {
            callback.callbackFail();
        }
    }

    private static class VAST {
        @JsonProperty("contentURL")
        public String contentURL;
    }

    private static class ContentData {
        @JsonProperty("Ad")
        public RightList<VAST> vasts;
    }

    /**
     * Exactly one of these methods is called per run, and the callback must not be null.
     */
    public interface Callback {
        void callbackSuccess(String url);

        void callbackFail();
    }
}
