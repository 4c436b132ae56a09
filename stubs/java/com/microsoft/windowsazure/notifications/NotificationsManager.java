// Stand-in for Azure Notification Hubs (push messages): records which handler class receives the
// push messages that NotificationsBroadcastReceiver gets.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    private static volatile Class<? extends NotificationsHandler> handlerClass;

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
    }

    static Class<? extends NotificationsHandler> getHandlerClass() {
        return handlerClass;
    }
}
