// Stand-in for Azure Notification Hubs (push messages): the app's handler for a received push.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    /** Called with the extras of each push message received. */
    public void onReceive(Context context, Bundle bundle) {
    }
}
