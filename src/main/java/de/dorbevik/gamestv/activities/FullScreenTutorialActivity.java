/*
 * Plays tutorial videos full screen through an AdEngine bound to the video holder layout. With a
 * Video extra it plays that one video, marks it watched in the database and closes when playback
 * completes. Without one it locks portrait and runs GetTutorialsTask, handing it this activity;
 * setVideos then plays a list in an endless loop. Lifecycle callbacks are forwarded to the
 * AdEngine, which onCreate builds before any other method uses it.
 */
package de.dorbevik.gamestv.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.adjust.sdk.Adjust;
import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.fragments.FragmentPlayerInterface;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.tasks.GetTutorialsTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

/**
 * Tutorial {@link Activity} which handles player properties and database data for it.
 */
public class FullScreenTutorialActivity extends Activity implements FragmentPlayerInterface {
    /**
     * Intent extra key for a Serializable Video; when it is absent the tutorial list is loaded
     * instead.
     */
    public static final String VIDEO_OBJ = "videoObj";

    private static final String TAG = FullScreenTutorialActivity.class.getSimpleName();

    protected AdEngine adEngine;

    /**
     * Position in videos of the clip now playing; wraps to 0 after the last one.
     */
    private int index = 0;
    private RightList<Video> videos;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_tutorial);

        adEngine = new AdEngine(this, (FrameLayout) findViewById(R.id.videoHolder));

        Video video = (Video) getIntent().getSerializableExtra(VIDEO_OBJ);

        // No single video given: the tutorial list is fetched and the progress bar is passed to
        // the task.
        if (video == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            new GetTutorialsTask(this, progressBar, this).execute();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Starts the given video from position 0 and closes the activity when it finishes.
            adEngine.requestAd(video, 0);
            adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
                @Override
                public void onComplete() {
                    finish();
                }
            });

            // Records the view in the database as soon as playback is requested, not on
            // completion.
            Watched watched = new Watched(video.getId());
            video.setIsNowWatched(true);

            GamesApplication.dbUtils.add(watched);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The single-video path uses sensor orientation, so rotations arrive here and the player
        // is refreshed.
        adEngine.touchPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume(this);
        adEngine.onResume();
    }

    @Override
    protected void onPause() {
        // The engine is paused and stopped before the superclass call, and resumed and started
        // after it.
        adEngine.onPause();
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        adEngine.onStart();
        AnalyticUtils.analyticOnStart(this);
    }

    @Override
    public void onStop() {
        adEngine.onStop();
        super.onStop();
        AnalyticUtils.analyticOnStop(this);
    }

    /**
     * Unused here: playback order is driven by setVideos and the completion callback.
     */
    @Override
    public void runFirstVideoInList() {

    }

    @Override
    public void setCurrentVideoInPlayList() {

    }

    /**
     * Replaces any earlier completion callback with one that loops the list. With three videos,
     * finishing index 2 makes index 3, which equals size and resets to 0. An empty list shows the
     * no-connection notice and plays nothing.
     */
    public void setVideos(final RightList<Video> videos) {
        if (videos.size() > 0) {
            this.videos = videos;
            adEngine.playVideo(videos.get(index), 0);
            adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
                @Override
                public void onComplete() {
                    index++;
                    if (index == videos.size()) {
                        index = 0;
                    }
                    adEngine.playVideo(videos.get(index), 0);
                }
            });
        } else {
            SystemUtils.showNoConnection(this);
        }
    }

    @Override
    public void startVideo() {
        // Start and stop map directly to the engine's start and stop.
        adEngine.onStart();
    }

    @Override
    public void stopVideo() {
        adEngine.onStop();
    }
}
