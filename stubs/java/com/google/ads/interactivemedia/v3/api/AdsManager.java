// Stand-in for the Google IMA SDK v3 (ad service): plays the ads of one loaded response. The
// stand-in loader never loads one; this only keeps its listeners and current ad.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final Ad currentAd;

    public AdsManager(Ad currentAd) {
        this.currentAd = currentAd;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
    }

    public void start() {
    }

    public void destroy() {
        errorListeners.clear();
        eventListeners.clear();
    }

    public Ad getCurrentAd() {
        return currentAd;
    }
}
