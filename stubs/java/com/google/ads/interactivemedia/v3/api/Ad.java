// Stand-in for the Google IMA SDK v3 (ad service): one ad, known here by its id only.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String adId;

    public Ad(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
