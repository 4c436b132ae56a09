/*
 * Runs queued intents on an IntentService worker thread, so the blocking token lookup and hub call
 * stay off the main thread. The registration ID, and the token it was made with, are kept in
 * default SharedPreferences under "registrationID" and "FCMtoken". Each run compares them with the
 * current token to decide whether the hub must be called.
 */
package de.dorbevik.gamestv.pushes;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;

/**
 * Registers the FCM token with the notification hub.
 * A new registration id is only created when no registration is stored yet
 * or when the stored token differs from the current one.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {

        // IntentService needs this no-argument constructor so the system can create the service;
        // TAG becomes the worker thread's name.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String regID;
        String resultString;
        try {

            String FCM_token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "FCM Registration Token: " + FCM_token);

            // No stored registration ID: register with the notification hub
            if (((regID = sharedPreferences.getString("registrationID", null)) == null)) {

                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);
                Log.d(TAG, "Attempting a new registration with NH using FCM token : " + FCM_token);
                regID = hub.register(FCM_token).getRegistrationId();

                resultString = "New NH Registration Successfully - RegId : " + regID;
                // Both values are stored together so the next run has a token to compare against;
                // apply writes them asynchronously.
                sharedPreferences.edit().putString("registrationID", regID).putString("FCMtoken", FCM_token).apply();
            }

            // Re-register when the token has changed.
            else if (!sharedPreferences.getString("FCMtoken", "").equals(FCM_token)) {

                // Reached when the stored token differs from the current one. A missing stored
                // token reads as the empty string, which differs from any non-null current token
                // and so forces re-registration.
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);
                Log.d(TAG, "NH Registration refreshing with token : " + FCM_token);
                regID = hub.register(FCM_token).getRegistrationId();

                resultString = "New NH Registration Successfully - RegId : " + regID;
                sharedPreferences.edit().putString("registrationID", regID).putString("FCMtoken", FCM_token).apply();
            }

            else {
                resultString = "Previously Registered Successfully - RegId : " + regID;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
            // Any failure, including a network error from register, is logged and returns before
            // anything is stored, so the next run tries registration again.
            return;
        }

        Log.d(TAG, resultString);
    }
}
