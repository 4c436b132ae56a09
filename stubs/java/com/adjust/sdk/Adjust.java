// Stand-in for the Adjust SDK (attribution service): the activities report resume and pause;
// with no attribution service here both do nothing.
package com.adjust.sdk;

import android.app.Activity;

public final class Adjust {

    private Adjust() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }
}
