// Stand-in for the Google IMA SDK v3 (ad service): the loader that turns an ad request into an
// AdsManager. Without an ad network every request ends as a request for which no ad came back:
// an AdErrorEvent (VAST_EMPTY_RESPONSE) is posted on the main thread to the error listeners.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final Context context;
    private final ImaSdkSettings settings;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdsLoader(Context context, ImaSdkSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE,
                "No ads: empty VAST response for ad tag " + request.getAdTagUrl()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy, so a listener may add or remove listeners while being told.
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }

    /** Tells the loader the content has ended (for post-rolls); nothing to do here. */
    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
