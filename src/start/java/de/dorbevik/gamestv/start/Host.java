package de.dorbevik.gamestv.start;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import de.dorbevik.gamestv.player.TrackingVideoView;

/**
 * The host's part under Robolectric: lets background tasks and the main looper run, and plays
 * the part of the device's decoder, which knows how long a video is and when it ends.
 */
public final class Host {

    private Host() {
    }

    /**
     * Runs the main looper until no AsyncTask is queued or running and the looper has nothing due,
     * for at most thirty seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = tasksDone() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AsyncTask's serial executor holds its running task until the task's result is posted.
     */
    private static boolean tasksDone() {
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            Collection<?> queued = ReflectionHelpers.getField(serial, "mTasks");
            return ReflectionHelpers.getField(serial, "mActive") == null && queued.isEmpty();
        }
    }

    /**
     * The decoder has opened the view's current video, which plays for durationMs. As on a device,
     * the view first anchors its media controller, then reports the video prepared.
     */
    public static void prepare(TrackingVideoView video, int durationMs) {
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        if (controller != null) {
            controller.setMediaPlayer(video);
            controller.setAnchorView(video.getParent() instanceof View ? (View) video.getParent() : video);
        }
        ShadowVideoView shadow = shadowOf(video);
        shadow.setDuration(durationMs);
        String path = shadow.getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadow.getOnPreparedListener().onPrepared(player);
        settle();
    }

    /**
     * The video that plays in the view has reached its end.
     */
    public static void complete(TrackingVideoView video) {
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        settle();
    }

    /**
     * Every view of the given type below root, in layout order.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
