/*
 * Logs events under one tag and times them. Every analyticTrack call stores its start time in a
 * shared map keyed by event name. analyticTrackEnd removes that entry and logs the elapsed
 * milliseconds. Activity start, activity stop and the My channel configuration go to the same log.
 */
package de.dorbevik.gamestv.utils;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app names no analytics service, so events go to the log: each event with its parameters,
 * and for a timed event (one that analyticTrackEnd ends) its duration.
 */
public class AnalyticUtils {

    private static final String TAG = "Analytics";
    /**
     * Access is synchronized on the map itself, so calls from different threads do not corrupt it.
     * Tracking the same event name again overwrites the earlier start time.
     */
    private static final Map<String, Long> started = new HashMap<String, Long>();

    public static void analyticTrack(String event) {
        analyticTrack(event, Collections.<String, String>emptyMap());
    }

    public static void analyticTrack(String event, String key, String value) {
        analyticTrack(event, Collections.singletonMap(key, value));
    }

    public static void analyticTrack(String event, Map<String, String> params) {
        synchronized (started) {
            // Every tracked event is timed, even one that is never ended; its entry stays until
            // analyticTrackEnd removes it.
            started.put(event, System.currentTimeMillis());
        }
        Log.i(TAG, event + " " + params);
    }

    public static void analyticTrackEnd(String event) {
        Long start;
        synchronized (started) {
            start = started.remove(event);
        }
        // Null when the event was never started or has already ended, so a second end call for the
        // same event logs nothing.
        if (start != null) {
            // Example: an event started at 10000 ms and ended at 12500 ms logs "ended after 2500
            // ms".
            Log.i(TAG, event + " ended after " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static void analyticOnStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public static void analyticOnStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }

    /**
     * Sends the My channel configuration as it is saved now.
     */
    public static void analyticTrackConfiguren() {
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null setting into the text "null", so a length of none is logged
        // as "null".
        params.put("platforms", String.valueOf(SystemUtils.SETTINGS.getPlatformIDs()));
        params.put("genres", String.valueOf(SystemUtils.SETTINGS.getGenreIDs()));
        params.put("fanset", String.valueOf(SystemUtils.SETTINGS.getFansetID()));
        params.put("length", String.valueOf(SystemUtils.SETTINGS.getLength()));
        analyticTrack("ConfigureMyChannel", params);
    }
}
