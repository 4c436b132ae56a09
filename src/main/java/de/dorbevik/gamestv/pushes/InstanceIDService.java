/*
 * Called when Firebase refreshes the instance-ID token. It only logs and starts
 * RegistrationIntentService, which registers the new token with the notification hub and stores
 * it.
 */
package de.dorbevik.gamestv.pushes;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIDService";

    @Override
    public void onTokenRefresh() {

        Log.d(TAG, "Refreshing GCM Registration Token");

        // Registration with the notification hub is done in RegistrationIntentService
        Intent service = new Intent(InstanceIDService.this, RegistrationIntentService.class);
        startService(service);
    }
}
