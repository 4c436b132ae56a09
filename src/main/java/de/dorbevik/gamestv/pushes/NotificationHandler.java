/*
 * Turns an incoming hub push into one system notification; tapping it opens PushActivity with the
 * push bundle as extras. onReceive hands the payload to sendNotification, which builds the
 * notification and replaces whatever the app was showing. When the bundle names a channel or
 * videos, sendNotification also adds a second "Watch" action. The icon helpers choose drawables by
 * platform level.
 */
package de.dorbevik.gamestv.pushes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.PushActivity;

public class NotificationHandler extends NotificationsHandler {
    public static final String WATCH_ACTION = "WATCH_ACTION";
    private static final String TAG = "NotificationHandler";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        // The visible text comes from the "message" key, but the full bundle is still passed on so
        // every extra reaches PushActivity.
        String message = bundle.getString("message");
        sendNotification(context, message, bundle);
    }

    public static void sendNotification(Context context, String message, Bundle bundle) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        Intent playIntent = new Intent(context, PushActivity.class);
        // NEW_TASK is required when an activity is started from a non-activity context such as
        // this handler's context, and CLEAR_TOP removes activities stacked above an existing
        // PushActivity.
        playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (bundle != null) {
            playIntent.putExtras(bundle);
        }

        PendingIntent playPendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (containsExtraActions(bundle)) {

            Intent watchIntent = new Intent(context, PushActivity.class);
            watchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            watchIntent.putExtras(bundle);
            watchIntent.putExtra(WATCH_ACTION, true);

            // The request code differs from NOTIFICATION_ID so the system keeps two separate
            // PendingIntents. With equal codes both intents would match, and FLAG_UPDATE_CURRENT
            // would overwrite the tap intent's extras with WATCH_ACTION.
            PendingIntent watchPendingIntent = PendingIntent.getActivity(context, 12, watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(getWatchIcon(), "Watch", watchPendingIntent);

        }

        mBuilder.setContentIntent(playPendingIntent);

        // Clearing everything first and reusing id 1 means at most one notification from the app
        // is visible, so each push replaces the previous one.
        mNotificationManager.cancelAll();
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_name_lolipop : R.drawable.ic_launcher;
    }

    private static int getWatchIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_name_lolipop : R.drawable.play_button_watch_action;
    }

    public static boolean containsExtraActions(Bundle bundle) {
        // A null bundle gives false, so the watch branch never copies null extras.
        return bundle != null && (bundle.containsKey("ShowChannel") || bundle.containsKey("ShowVideos"));
    }
}
