// Stand-in for Firebase Instance ID (push token service): hands out one push token per install.
// The token is made once, from a random UUID, and kept in the SharedPreferences "firebase_iid".
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the token of this install, or null while there is no application to keep it in.
     * The callers pass no Context, so the running application is asked for one.
     */
    public synchronized String getToken() {
        Context context = ActivityThread.currentApplication();
        if (context == null)
            return null;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
