/*
 * Drives the manifest's launcher activity under Robolectric the way a device start would, then
 * reports what it shows. StubApiServer.start first points the HTTP proxy at the local server;
 * Host.settle then lets the activity's loading finish, and Host.prepare plays the decoder for the
 * first video view. The texts are read only after settling, because before that the views are
 * still empty, and the bitmap takes the decor view's current size.
 */
package de.dorbevik.gamestv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.utils.SystemUtils;

/**
 * The start, run by Start under Robolectric: opens the manifest's launcher activity as a device
 * would, lets its loading finish, prints what the screen shows and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /**
     * Relative path, so it resolves against the working directory; the FileOutputStream throws if
     * the target directory does not exist.
     */
    static final String PICTURE = "target/start-screen.png";

    @Test
    public void start() throws Exception {
        // Must run before the activity is built, since it sets the proxy properties that the app's
        // requests go through.
        StubApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so whichever activity the manifest
        // marks as launcher is the one started.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        Host.settle();

        TrackingVideoView video = Host.find(activity.getWindow().getDecorView(), TrackingVideoView.class).get(0);
        // A null path means no video was requested for playback, so there is nothing for the
        // decoder to open.
        if (shadowOf(video).getVideoPath() != null) {
            Host.prepare(video, 95000);
        }

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        int pages = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        System.out.println("Channel pages in the pager: " + pages);
        // Only the pager's attached pages are listed, which can be fewer than the adapter's count.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            System.out.println("  page: " + channelName(page.findViewById(R.id.container_top))
                    + " | " + channelName(page.findViewById(R.id.container_bottom)));
        }
        System.out.println("Video: " + text(activity, R.id.txt_title));
        System.out.println("Views: " + text(activity, R.id.txt_views));
        System.out.println("Duration: " + text(activity, R.id.txt_duration));
        System.out.println("Playing: " + shadowOf(video).getVideoPath());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(PICTURE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + PICTURE);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Maps a half's tag, a channel id as Long, to "name (id)", for example tag 2L with a channel 2
     * in the list; a missing half or tag prints "null", and an unknown id prints the bare number.
     */
    private static String channelName(View half) {
        Object id = half == null ? null : half.getTag();
        for (Channel channel : SystemUtils.CHANNELS) {
            if (id != null && channel.getId() == (Long) id) {
                return channel.getName() + " (" + id + ")";
            }
        }
        return String.valueOf(id);
    }
}
