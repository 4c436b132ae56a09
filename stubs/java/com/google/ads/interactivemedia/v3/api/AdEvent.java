// Stand-in for the Google IMA SDK v3 (ad service): an event in the life of an ad break.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;

    public AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        STARTED,
        COMPLETED,
        ALL_ADS_COMPLETED,
        PAUSED,
        RESUMED
    }
}
