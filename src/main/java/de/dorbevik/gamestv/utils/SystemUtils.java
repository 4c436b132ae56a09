/*
 * Holds the app's shared static state (settings, channel list, JSON mapper and image loader)
 * alongside stateless helpers. Settings are stored as JSON in the default shared preferences.
 * loadSettings reads them at startup, callers change SETTINGS in place, and saveSettings writes
 * the whole object back. The three encoding pickers share one scan that filters by height and
 * keeps the tallest or the lowest. The other helpers cover network state, time text, watched rows
 * and bitmap scaling.
 */
package de.dorbevik.gamestv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.widget.Toast;

import com.bratetra.bratetra.collections.RightList;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.entities.Settings;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoEncoding;
import de.dorbevik.gamestv.entities.Watched;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Process-wide state (settings, channels, JSON mapper, image loader) and small helpers.
 */
public class SystemUtils {

    /**
     * Keys in the default shared preferences.
     */
    private static final String PREF_SETTINGS = "settings";
    private static final String PREF_SHOWED_TUTORIAL = "showedTutorial";
    /**
     * Highest picture height that still counts as HD; taller encodings are Full HD.
     */
    private static final int HD_HEIGHT = 720;

    /**
     * Null until GamesApplication.onCreate assigns it from loadSettings.
     */
    public static Settings SETTINGS;
    public static RightList<Channel> CHANNELS = new RightList<Channel>();
    /**
     * Ignoring unknown properties lets JSON carry fields the entity classes lack without failing
     * the parse.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * A library singleton. It must be initialised before use, which GamesApplication does at
     * startup.
     */
    public static final ImageLoader IMAGELOADER = ImageLoader.getInstance();

    /**
     * The settings saved by saveSettings, or the defaults of Settings(Context) when none are saved.
     */
    public static Settings loadSettings(Context context) {
        // The null default tells "never saved" apart from a saved value.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SETTINGS, null);
        if (json != null) {
            try {
                // Unreadable saved JSON is printed and falls through to the defaults, so a damaged
                // entry does not stop settings from loading.
                return MAPPER.readValue(json, Settings.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new Settings(context);
    }

    public static void saveSettings(Context context) {
        try {
            // apply writes to disk asynchronously, while later reads of the same preferences see
            // the new value at once.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PREF_SETTINGS, MAPPER.writeValueAsString(SETTINGS)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setShowedTutorial(Context context) {
        // The flag is only ever set to true here, never reset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOWED_TUTORIAL, true).apply();
    }

    public static boolean isInternet(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Null when no network is active, e.g. in airplane mode, which gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A connected mobile-data network gives false; only a connected Wi-Fi network gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null, which both callers check.
        return cm.getActiveNetworkInfo();
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    /**
     * The stored Watched rows of the given videos.
     */
    public static RightList<Watched> prepareWatchedList(Collection<? extends Video> videos) {
        // The ids go into a set first, so each stored row is checked against them in constant
        // time.
        Set<Long> ids = new HashSet<Long>();
        for (Video video : videos) {
            ids.add(video.getId());
        }
        RightList<Watched> watchedList = new RightList<Watched>();
        // Every stored Watched row is read, then only rows whose id belongs to one of the given
        // videos are kept.
        for (Watched watched : GamesApplication.dbUtils.getAll(Watched.class)) {
            if (ids.contains(watched.getId()) && !watchedList.contains(watched)) {
                watchedList.add(watched);
            }
        }
        return watchedList;
    }

    /**
     * The tallest encoding (Full HD where there is one).
     */
    public static String getBestVideoURL(List<VideoEncoding> encodings) {
        // Integer.MAX_VALUE removes the height limit, so the tallest encoding wins.
        return pick(encodings, Integer.MAX_VALUE, true);
    }

    /**
     * The tallest encoding that is at most HD, or the lowest one when all are taller.
     */
    public static String getNormalVideoURL(List<VideoEncoding> encodings) {
        // Example: heights 360, 720 and 1080 give the 720 URL. With only 1080, pick returns null
        // and the lowest encoding, here the 1080 one, is used.
        String url = pick(encodings, HD_HEIGHT, true);
        return url != null ? url : getLowVideoURL(encodings);
    }

    public static String getLowVideoURL(List<VideoEncoding> encodings) {
        // With no height limit and tallest false, the scan keeps the smallest height.
        return pick(encodings, Integer.MAX_VALUE, false);
    }

    private static String pick(List<VideoEncoding> encodings, int maxHeight, boolean tallest) {
        VideoEncoding chosen = null;
        if (encodings != null) {
            for (VideoEncoding encoding : encodings) {
                // Strict comparisons keep the first of equal heights, e.g. two 720 encodings give
                // the earlier one's URL.
                if (encoding.getHeight() <= maxHeight && (chosen == null
                        || (tallest ? encoding.getHeight() > chosen.getHeight() : encoding.getHeight() < chosen.getHeight()))) {
                    chosen = encoding;
                }
            }
        }
        // Null for a null or empty list, or when no encoding fits under maxHeight.
        return chosen != null ? chosen.getUrl() : null;
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String getFriendlyTimeFromSeconds(int seconds) {
        // Example: 3725 s gives 1 hour, 3725/60 = 62 and 62 % 60 = 2 minutes, 3725 % 60 = 5
        // seconds, so "1:02:05". 125 s gives "02:05".
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, secs) : String.format("%02d:%02d", minutes, secs);
    }

    public static String getFriendlyTimeFromMileSeconds(int milliseconds) {
        // Integer division drops leftover milliseconds, e.g. 1999 ms shows as "00:01".
        return getFriendlyTimeFromSeconds(milliseconds / 1000);
    }

    public static String getDeviceId(Context context) {
        // A per-device id from the system settings; it can change after a factory reset.
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    /**
     * Decodes an image file scaled down by a power of two until it is no larger than needed for
     * width x height.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        // Example: a 2000x1500 image for 400x300. Scale 1 passes (1000 ≥ 400, 750 ≥ 300) and
        // becomes 2. Scale 2 passes (500 ≥ 400, 375 ≥ 300) and becomes 4. Scale 4 fails (250 <
        // 400), so the image decodes at 500x375, still at least the target.
        while (bounds.outWidth / scale / 2 >= width && bounds.outHeight / scale / 2 >= height) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The scale only ever doubles, so it is always the power of two that inSampleSize works
        // in.
        options.inSampleSize = scale;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
