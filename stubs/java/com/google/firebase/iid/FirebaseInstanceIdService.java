// Stand-in for Firebase Instance ID (push token service): the service told when the push token
// changes. Nothing changes the token here, so onTokenRefresh is only called by whoever calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token has changed; the app registers the new one. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
