// Stand-in for the Google IMA SDK v3 (ad service): SDK settings. The app sets none, so this
// holds nothing.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
