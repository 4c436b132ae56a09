/*
 * Shows the default display's density figures and pixel size, and posts a test notification when
 * the logo is tapped. The notification has a Watch action that opens PushActivity by class name,
 * and the app's earlier notifications are cleared first.
 */
package de.dorbevik.gamestv.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import de.dorbevik.gamestv.R;

public class TestActivty extends Activity {
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        textView = (TextView) findViewById(R.id.txt_display_info);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with width in x and height in y, in pixels.
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        textView.setText("Density: " + getResources().getDisplayMetrics().density + "\n" +
                "DensityDpi: " + getResources().getDisplayMetrics().densityDpi + "\n" +
                "ScaledDensity: " + getResources().getDisplayMetrics().scaledDensity + "\n" +
                "Resolution: " + width + " x " + height);
        findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pnAlert = "Test notifications";
                Intent intent = new Intent();
                Context context = TestActivty.this;
                // The manager is fetched again on each tap and kept in the field below.
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Auto-cancel removes the notification once tapped; only the default sound is
                // used.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TestActivty.this)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(pnAlert)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

                // The target is named by package and class strings, not a class reference, so a
                // renamed PushActivity would not be caught at compile time.
                intent.setClassName("de.dorbevik.gamestv", "de.dorbevik.gamestv.activities.PushActivity");
                mBuilder.addAction(getWatchIcon(), "Watch",
                        PendingIntent.getActivity(context, 0, intent, 0));

                // cancelAll clears the app's other notifications, and id 0 replaces any earlier
                // test one.
                mNotificationManager.cancelAll();
                mNotificationManager.notify(0, mBuilder.build());
            }
        });
    }

    private NotificationManager mNotificationManager;

    private int getNotificationIcon() {
        // From Lollipop on a separate status-bar icon is used; older versions get the launcher
        // icon.
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_stat_name_lolipop : R.drawable.ic_launcher;
    }

    private int getWatchIcon() {
        // Same version test for the action icon; older versions get the play button drawable.
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_stat_name_lolipop : R.drawable.play_button_watch_action;
    }
}
