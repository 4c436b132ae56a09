/*
 * Runs once per process before any screen and fills the static state that other classes read: the
 * database helper in dbUtils, then the settings and the image loader in SystemUtils, then push
 * handling and hub registration.
 */
package de.dorbevik.gamestv.application;

import android.app.Application;
import android.content.Intent;

import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.dorbevik.gamestv.db.DBUtils;
import de.dorbevik.gamestv.pushes.NotificationHandler;
import de.dorbevik.gamestv.pushes.NotificationSettings;
import de.dorbevik.gamestv.pushes.RegistrationIntentService;
import de.dorbevik.gamestv.utils.SystemUtils;

/**
 * Sets up what every screen shares: the database, the saved settings, the image loader, and the
 * push handling with its hub registration.
 */
public class GamesApplication extends Application {

    private static final String DB_NAME = "gamestv.db";
    private static final int DB_VERSION = 1;

    public static DBUtils dbUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        dbUtils = DBUtils.newInstance(this, DB_NAME, DB_VERSION);
        // SystemUtils.SETTINGS stays null until this line, and FragmentLength and AnalyticUtils
        // read it without a null check.
        SystemUtils.SETTINGS = SystemUtils.loadSettings(this);
        // The image loader must be initialised before any display call, so it is done here, ahead
        // of every screen.
        SystemUtils.IMAGELOADER.init(ImageLoaderConfiguration.createDefault(this));

        // Incoming pushes for this sender id are routed to NotificationHandler before the
        // registration service starts.
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, NotificationHandler.class);
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
