// Stand-in for the Google IMA SDK v3 (ad service): one ad request, an ad tag URL and the display
// container the ads would be shown in.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private AdDisplayContainer adDisplayContainer;
    private String adTagUrl;

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }
}
