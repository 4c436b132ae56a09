// Stand-in for Azure Notification Hubs (push messages): the receiver of push intents
// (com.google.android.c2dm.intent.RECEIVE). Each one goes to a new instance of the handler class
// given to NotificationsManager.handleNotifications; with none given it is dropped.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<? extends NotificationsHandler> handlerClass = NotificationsManager.getHandlerClass();
        if (handlerClass == null)
            return;
        NotificationsHandler handler;
        try {
            handler = handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot create " + handlerClass.getName(), e);
            return;
        }
        handler.onReceive(context, intent.getExtras());
    }
}
