/*
 * Receives a push tap, tracks whether MainActivity was already alive, and forwards the same intent
 * with its extras to TabsActivity when that is active, or else to MainActivity, then finishes
 * itself.
 */
package de.dorbevik.gamestv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.dorbevik.gamestv.utils.AnalyticUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity for handling push notifications and start the MainActivity.
 */
public class PushActivity extends Activity {
    /**
     * Tag for debugging.
     */
    public String TAG = PushActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, String> params = new HashMap<String, String>(1);
        if (MainActivity.active) {
            params.put("action", "activate");
        } else {
            params.put("action", "launch");
        }
        AnalyticUtils.analyticTrack("PushNotificationReceived", params);

        Intent intent = this.getIntent();
        // The incoming intent is reused, so the push extras reach the target, whose push check
        // reads them.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // decides which class to start
        Class<?> startClass = (TabsActivity.active) ? TabsActivity.class : MainActivity.class;
        intent.setClass(this, startClass);

        this.startActivity(intent);
        this.finish();
    }
}
