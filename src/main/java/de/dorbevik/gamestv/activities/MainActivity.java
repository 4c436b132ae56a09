/*
 * Runs the home screen: it plays a list of main videos one after another through an AdEngine,
 * shows the current video's views, title, duration and favourite state, and hosts a pager of
 * highlighted channels with arrow hints. onCreate builds the engine and starts MainVideoTask and
 * MainChannelsTask. setMainVideos stores the list and starts loadNextVideo, and each playback
 * completion calls loadNextVideo again, so currentVideo and nextVideo advance one step per
 * finished video. Push extras, read in onCreate or onNewIntent, set showChannel and showVideos and
 * lead to TabsActivity, either directly or through a dialog. The favourite toggle writes VideoDAO
 * rows, and its listener is detached whenever code rather than the user sets it.
 */
package de.dorbevik.gamestv.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adjust.sdk.Adjust;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.tasks.MainChannelsTask;
import de.dorbevik.gamestv.tasks.MainVideoTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.grantland.widget.AutofitHelper;

/**
 * Main activity of the application.
 *
 * @category Activity
 */
public class MainActivity extends FacebookShareDialogActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Debug tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; PushActivity reads it to tag its push analytics
     * event as activate or launch.
     */
    public static boolean active;
    /**
     * Current video for the application.
     */
    private Video currentVideo;

    /**
     * List of videos for the application.
     */
    private RightList<Video> videos;

    /**
     * Index of next video to be shown.
     */
    private int nextVideo = 0;

    /**
     * The video view.
     */
    protected AdEngine adEngine;

    /**
     * Action bar reference.
     */
    private ActionBar actionBar;

    /**
     * View pager with highlighted channels.
     */
    private ViewPager pager;

    /**
     * Image that switched view pager to the left.
     */
    private ImageView imgLeft;

    /**
     * Image that switched view pager to the right.
     */
    private ImageView imgRight;

    /**
     * Container for bottom main widgets
     */
    private LinearLayout containerBottom;

    /**
     * Play button shown when the autoplay setting is not ALWAYS; tapping it requests the ad for
     * currentVideo and hides the button again.
     */
    private ImageView imgAutoplay;

    /**
     * Read from the is_tablet resource; on tablets the title is auto-fitted with a maximum text
     * size of 20.
     */
    private Boolean isTablet;

    private Context context;

    private ActionBar.LayoutParams lp;

    /**
     * Favourite toggle for currentVideo; checked means a VideoDAO row with that video's id exists.
     */
    private ToggleButton btnFav;

    /**
     * Channel id from a push's ShowChannel extra, passed as channel_id to TabsActivity; it returns
     * to its initial -666 whenever a push carries a non-empty ShowVideos.
     */
    private int showChannel = -666;
    /**
     * ShowVideos extra of the last push, passed on as videos_ids; it becomes null when a push
     * carries only ShowChannel.
     */
    private String showVideos = "";

    /**
     * Order matters here: adEngine must exist before the lifecycle methods use it, and actionBar
     * and containerBottom must be found before fullScreenOnOff, which touches both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        active = true;
        context = this;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        setContentView(R.layout.activity_main);

        // check if we have a push notification
        checkPushNotification(this.getIntent());

        imgAutoplay = (ImageView) findViewById(R.id.img_autoplay);
        imgAutoplay.setOnClickListener(this);

        // The engine plays inside videoHolder; its completion callback keeps playback going, since
        // each finished video calls loadNextVideo to pick the next one.
        adEngine = new AdEngine(context, (FrameLayout)findViewById(R.id.videoHolder));
        adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
            @Override
            public void onComplete() {
                loadNextVideo();

            }
        });
        // Every ad player event is received but left without effect in this activity.
        adEngine.adPlayer.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {

            @Override
            public void onVolumeChanged(int percentage) {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onEnded() {
            }
        });

        // load first video for split seconds
        new MainVideoTask(this, adEngine.getAdSpinner()).execute();

        // The custom bar view supplies the search and channels buttons, which route through
        // onClick; the default home, title and logo are switched off.
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bg));
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY);
        actionBar.setCustomView(View.inflate(this, R.layout.actionbar_main, null), lp);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.getCustomView().findViewById(R.id.img_search).setOnClickListener(this);
        actionBar.getCustomView().findViewById(R.id.img_channels).setOnClickListener(this);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        findViewById(R.id.container_bottom_tutorial).setOnClickListener(this);
        findViewById(R.id.img_highlight).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        imgLeft = (ImageView) findViewById(R.id.img_left);
        // The pager opens at page 0, so the left arrow starts hidden; onPageSelected updates both
        // arrows afterwards.
        imgLeft.setVisibility(View.GONE);
        imgRight = (ImageView) findViewById(R.id.img_right);

        btnFav = (ToggleButton) findViewById(R.id.btn_fav);
        btnFav.setOnCheckedChangeListener(this);

        containerBottom = (LinearLayout) findViewById(R.id.container_bottom);

        pager = (ViewPager) findViewById(R.id.pager);
        // Applies the orientation the activity starts in; onConfigurationChanged repeats this for
        // each later change.
        fullScreenOnOff(getResources().getConfiguration());
        pager.setPageMargin(2);
        pager.setPageMarginDrawable(R.color.green_main);
        pager.setOnPageChangeListener(this);

        // rotate with the device sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // get data
        MainChannelsTask mainChannelsTask = new MainChannelsTask(this, null, pager);
        // The task receives the pager and is left to fill it with the highlighted channels.
        mainChannelsTask.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPushNotification(intent);
    }

    /**
     * A null extras bundle, a bundle with neither ShowChannel nor ShowVideos, or a ShowChannel
     * that does not parse as an integer ends in the catch block, which logs and returns before any
     * dialog or navigation. ShowVideos wins over ShowChannel: a non-empty ShowVideos resets
     * showChannel. With WATCH_ACTION present the watch action runs at once; otherwise a dialog
     * asks first, showing the message extra when given.
     */
    private void checkPushNotification(Intent intent) {
        String message = null;
        boolean watchAction;
        try {
            // need some more watchers for deciding what to do
            Bundle extras = intent.getExtras();
            if (!(extras.containsKey("ShowChannel") || extras.containsKey("ShowVideos"))) {
                throw new IllegalArgumentException();
            } // else we do something...

            if (extras.containsKey("ShowChannel")) {
                showChannel = Integer.parseInt(extras.getString("ShowChannel"));
            }

            showVideos = extras.getString("ShowVideos");
            if (showVideos != null && !showVideos.isEmpty()) {
                showChannel = -666;
            }

            if (extras.containsKey("message")) {
                message = extras.getString("message");
            }

            watchAction = extras.containsKey("WATCH_ACTION");

        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
            return;
        }

        if (watchAction) {
            performWatchActionFromNotification();

        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getResources().getString(R.string.app_name));
            if (message != null) {
                adb.setMessage(message);
            }

            adb.setPositiveButton("Anschauen", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performWatchActionFromNotification();
                }
            });
            // Closing tracks a close response and also finishes this activity.
            adb.setNegativeButton("Schließen", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> params = new HashMap<String, String>(1);
                    params.put("action", "close");
                    AnalyticUtils.analyticTrack("PushNotificationUserResponse", params);
                    finish();
                }
            });
            adb.show();
        }
    }

    /**
     * Tracks a show response and opens TabsActivity with the stored channel and video ids;
     * CLEAR_TOP closes activities above an existing TabsActivity in the task instead of stacking a
     * new one on them.
     */
    private void performWatchActionFromNotification() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("action", "show");
        AnalyticUtils.analyticTrack("PushNotificationUserResponse", params);

        Intent intentHighlights = new Intent(MainActivity.this, TabsActivity.class);
        intentHighlights.putExtra("channel_id", showChannel);
        intentHighlights.putExtra("videos_ids", showVideos);
        intentHighlights.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MainActivity.this.startActivity(intentHighlights);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // OK, we're in fullscreen right now...
        fullScreenOnOff(newConfig);

        // After the layout is switched, the engine is told to refresh its player for the new size.
        adEngine.touchPlayer();
    }

    /**
     * Landscape hides both the action bar and the bottom container; every other orientation shows
     * them again.
     */
    private void fullScreenOnOff(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.hide();
            containerBottom.setVisibility(View.GONE);

        } else {
            actionBar.show();
            containerBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            // action bar
            case R.id.img_search:
                AnalyticUtils.analyticTrack("HomeMenuAction", "MenuItem", "Search");
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.img_channels:
                AnalyticUtils.analyticTrack("HomeMenuAction", "MenuItem", "Channels");
                intent = new Intent(MainActivity.this, TabsActivity.class);
                startActivity(intent);
                break;

            // player
            case R.id.img_autoplay:
                // start video if play button clicked
                adEngine.requestAd(currentVideo, 0);
                imgAutoplay.setVisibility(View.GONE);
                break;

            case R.id.img_highlight:
                AnalyticUtils.analyticTrack("HomeMenuAction", "MenuItem", "Highlighted channel");
                // This entry always opens TabsActivity on channel 1, independent of showChannel.
                Intent intentHighlights = new Intent(context, TabsActivity.class);
                intentHighlights.putExtra("channel_id", 1);
                context.startActivity(intentHighlights);
                break;

            // share button
            case R.id.btn_share:
                // Sharing needs a video, so a tap before the first loadNextVideo does nothing.
                if (currentVideo != null) {
                    ShareDialog shareDialog = new ShareDialog();
                    shareDialog.setVideo(currentVideo);
                    shareDialog.show(getSupportFragmentManager(), "Share");
                }
                break;

            // tutorial
            case R.id.container_bottom_tutorial:
                AnalyticUtils.analyticTrack("HomeMenuAction", "MenuItem", "Tutorial");
                intent = new Intent(context, FullScreenTutorialActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume(this);

        adEngine.onResume();

        // The no-connection notice is shown on every resume without internet; the reachability
        // value tracked below is only WiFi or Unknown.
        if (!SystemUtils.isInternet(context)) {
            SystemUtils.showNoConnection(context);
        }

        String reachability = SystemUtils.isWifi(this) ? "WiFi" : "Unknown";
        AnalyticUtils.analyticTrack("PageView_Home", "Reachability", reachability);

        // Re-syncs the favourite toggle with the database, which another screen may have changed.
        // The listener is detached meanwhile, so the sync itself writes nothing.
        if (currentVideo != null) {
            List<VideoDAO> daos = GamesApplication.dbUtils.getAllWhere("id = " + currentVideo.getId(), VideoDAO.class);
            btnFav.setOnCheckedChangeListener(null);
            if (daos.size() > 0) {
                btnFav.setChecked(true);
            } else {
                btnFav.setChecked(false);
            }
            btnFav.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();

        adEngine.onPause();

        AnalyticUtils.analyticTrackEnd("PageView_Home");
    }

    @Override
    public void onStart() {
        // The engine gets onStart before the framework's onStart, and in onStop its onStop also
        // runs before super.onStop.
        adEngine.onStart();
        super.onStart();
        AnalyticUtils.analyticOnStart(this);
    }

    @Override
    public void onStop() {
        adEngine.onStop();
        super.onStop();

        AnalyticUtils.analyticTrackEnd("PageView_Home");
        AnalyticUtils.analyticOnStop(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // set initial left arrow visibility
        imgLeft.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.VISIBLE);

        if (position == 0) {
            imgLeft.setVisibility(View.GONE);
        }

        // Hides the right arrow near the end. With 5 pages it disappears from position 3 on.
        if (position >= (pager.getAdapter().getCount() - 2)) {
            imgRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Picks the next video starting at nextVideo, wrapping to 0 at the end: with 4 videos and
     * nextVideo 4 the search restarts at 0. Watched videos are passed over unless the replay rule
     * below allows them, so with nextVideo 1, video 1 watched and video 2 not, video 2 is chosen
     * and nextVideo becomes 3. setMainVideos must have run first, since videos is read without a
     * null check.
     */
    public void loadNextVideo() {
        // Each of the three views may be absent from the current layout, so every lookup is
        // null-checked before clearing and again before filling.
        TextView txtViews = (TextView) findViewById(R.id.txt_views);
        if (txtViews != null) {
            txtViews.setText(null);
        }

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        if (txtTitle != null) {
            txtTitle.setText(null);
        }

        TextView txtDuration = (TextView) findViewById(R.id.txt_duration);
        if (txtDuration != null) {
            txtDuration.setText(null);
        }

        // The toggle follows the video with its listener detached, so the previous video's
        // favourite is not deleted and a stored one is not added again.
        btnFav.setOnCheckedChangeListener(null);
        btnFav.setChecked(false);

        if (nextVideo >= videos.size()) {
            nextVideo = 0;
        }

        // Built once per call, before the loop; each candidate is tested against it with a new
        // Watched made from its id.
        RightList<Watched> watchedList = SystemUtils.prepareWatchedList(videos);

        int i;
        for (i = nextVideo; i < videos.size(); i++) {
            Video video = videos.get(i);
            Watched watchedVideo = new Watched(video.getId());

            // an already watched video is only played again if it allows it and was not watched in this session
            if (watchedList.contains(watchedVideo)) {
                if (!(video.isIgnoreAlreadyWatched(1) & !video.isNowWatched())) {
                    continue;
                }
            }
            nextVideo = i;
            break;
        }

        Video video = videos.get(nextVideo);
        // Moving past the chosen index makes the next call start its search after this video.
        nextVideo++;

        Watched watchedVideo = new Watched(video.getId());
        video.setIsNowWatched(true);
        // The Watched row is stored now, so the next call's watched list already contains this
        // video; the in-memory flag keeps it from replaying in this session under the rule above.
        GamesApplication.dbUtils.add(watchedVideo);

        // new adding video
        if (video != null) {
            currentVideo = video;

            // The listener is still detached from the top of the method, so this only mirrors the
            // database; it is reattached right after, ready for user taps.
            List<VideoDAO> daos = GamesApplication.dbUtils.getAllWhere("id = " + video.getId(), VideoDAO.class);
            if (daos.size() > 0) {
                btnFav.setChecked(true);
            }
            btnFav.setOnCheckedChangeListener(this);

            // update views
            if (txtViews != null) {
                txtViews.setText(String.valueOf(video.getViews()));
            }

            // update title
            if (txtTitle != null) {
                txtTitle.setText(String.valueOf(video.getName()));
                if (isTablet) {
                    AutofitHelper.create(txtTitle).setMaxTextSize(20);
                }
            }

            // update duration
            if (txtDuration != null) {
                // The runtime is in seconds, turned into milliseconds and formatted in UTC so no
                // zone offset shifts it: a runtime of 125 gives 125000 ms and shows 02:05.
                SimpleDateFormat df = new SimpleDateFormat("mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                txtDuration.setText(df.format(new Date(video.getRuntime() * 1000L)));
            }

            // Only the ALWAYS setting starts playback at once; any other value waits for a tap on
            // imgAutoplay, which then requests the ad for currentVideo.
            if (SystemUtils.SETTINGS.getAutoplay() == EnumAutoplay.ALWAYS) {
                adEngine.requestAd(video, 0);
            } else {
                imgAutoplay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the whole list without resetting nextVideo; an index past the new list's size wraps
     * to 0 in loadNextVideo.
     */
    public void setMainVideos(RightList<Video> videos) {
        this.videos = videos;
        loadNextVideo();
    }

    /**
     * Fires for the user's taps; loadNextVideo and onResume detach it while they set the toggle.
     * It does nothing while currentVideo is null.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_fav:
                // i'm called in case the checked value is changed
                if (currentVideo != null) {
                    if (isChecked) {
                        // Checking stores a VideoDAO built from the current video; unchecking
                        // deletes the rows matching the video's id.
                        AnalyticUtils.analyticTrack("FavorizeAction", "videoId", currentVideo.getId() + "");
                        GamesApplication.dbUtils.add(VideoDAO.newInstance(currentVideo));
                    } else {
                        GamesApplication.dbUtils.deleteWhere(VideoDAO.class, "id = " + currentVideo.getId());
                    }
                }
                break;
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }
}
