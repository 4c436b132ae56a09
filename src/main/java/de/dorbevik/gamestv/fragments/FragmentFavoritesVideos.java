/*
 * Shows the favorite videos stored in the database as a list under a player, and drives playback
 * through AdEngine. updateList loads every VideoDAO into a FavAdapter and switches between the
 * list and an empty-state stub, locking portrait when the stub shows. Every pick, whether from a
 * tap, the unwatched search or a completion callback, goes through setCurrVideo, which stores a
 * Watched row, fills the info views and starts the video unless autoplay is NEVER and not yet
 * pressed. playerFragmentStatus (2 stopped, 1 ready to search, 0 playing) gates runNotWatchedVideo
 * and its callback. Unchecking the favorite toggle removes the current video and restarts
 * playback.
 */
package de.dorbevik.gamestv.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.FavAdapter;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.tasks.VoteTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.ScrollHelper;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FragmentFavoritesVideos extends Fragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, RatingBar.OnRatingBarChangeListener, FragmentPlayerInterface, FragmentAnalyticInterface{

    private static final String TAG = FragmentFavoritesVideos.class.getSimpleName();

    private ListView listView;
    private Context context;
    private RatingBar ratingBar;
    /**
     * Starts at 5 to match the rating bar's reset value; onRatingChanged updates it and
     * btn_evaluate sends it with VoteTask.
     */
    private int ratingOfView = 5;

    private ToggleButton btnFav;
    /**
     * currentVideo is cleared by unSetCurrVideo and by the unwatched-playback callback.
     * lastPickedVideo keeps the last picked video, which share, the autoplay button and the scroll
     * arrow still use.
     */
    private Video currentVideo;
    private TextView txtViews, txtDuration, txtName, txtAlreadyVoted;

    private ActionBar actionBar;
    private SimpleDateFormat df;
    private TimeZone tz;

    private Button btnEvaluate;
    private View rateContainer;
    private ProgressBar progressBar;
    private View containerFav;
    private View containerStub;
    private ImageView imgArrow, imgAutoplay;

    private Video lastPickedVideo;
    private RightList<Video> videos;
    /**
     * 0 means no current video; onCheckedChanged only removes a video when this is above 0.
     */
    private long storedVideoId = 0;

    protected View bottomPart;
    protected AdEngine adEngine;
    /**
     * Starts at 2 (stopped), so runNotWatchedVideo does nothing until startVideo sets 1.
     */
    private int playerFragmentStatus = 2;
    /**
     * Set to true by the autoplay button or by any list tap, and never reset here. After that,
     * later picks play at once even when autoplay is NEVER.
     */
    private boolean isAutoplayPressed = false;


    public static FragmentFavoritesVideos newInstance() {
		return new FragmentFavoritesVideos();
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorites, null);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        imgAutoplay = (ImageView) view.findViewById(R.id.img_autoplay);
        imgAutoplay.setOnClickListener(this);

        bottomPart = view.findViewById(R.id.bottomPart);
        actionBar = getActivity().getActionBar();
        tz = TimeZone.getTimeZone("UTC");
        df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);

        txtName = (TextView) view.findViewById(R.id.txt_video_name);
        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        txtViews = (TextView) view.findViewById(R.id.txt_views);
        txtAlreadyVoted = (TextView) view.findViewById(R.id.txt_already_voted);
        view.findViewById(R.id.txt_rate).setOnClickListener(this);

        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(this);

        btnFav = (ToggleButton) view.findViewById(R.id.btn_fav);
        btnFav.setOnCheckedChangeListener(this);

        btnEvaluate = (Button) view.findViewById(R.id.btn_evaluate);
        btnEvaluate.setOnClickListener(this);

        view.findViewById(R.id.btn_share).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        imgArrow = (ImageView) view.findViewById(R.id.img_arrow);


        // Recomputes the arrow on every scroll from the row of lastPickedVideo, so it needs both
        // an adapter and a picked video.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // empty
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView.getAdapter() != null && lastPickedVideo != null) {
                    int currVideoPosition = ((FavAdapter) listView.getAdapter()).getPosition(lastPickedVideo);
                    ScrollHelper.checkArrowVisibility(firstVisibleItem, currVideoPosition, imgArrow);
                }
            }
        });


        rateContainer = view.findViewById(R.id.container_rate);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        containerFav = view.findViewById(R.id.container_if_have_fav);
        containerStub = view.findViewById(R.id.container_if_no_fav);

        view.findViewById(R.id.btn_evaluate).setOnClickListener(this);
        view.findViewById(R.id.btn_abort).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);


        // All playback, autoplay, completion callbacks and lifecycle forwarding below go through
        // this engine, which is bound to the video holder frame.
        adEngine = new AdEngine(context, (FrameLayout) view.findViewById(R.id.videoHolderFragmentFavorites));

        updateList();


        // Treats a touch with less than MIN_DISTANCE vertical movement as a tap and hides the
        // player's media controller. Example: down at y 200 and up at 195 gives 5, so it hides; up
        // at 150 gives 50, so it counts as a scroll and nothing happens. Returning false lets the
        // list still handle clicks and scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upY = event.getY();
                        float deltaY = downY - upY;
                        if (Math.abs(deltaY) < MIN_DISTANCE) {
                            try {
                                // Any missing link in this chain, such as no player yet, throws
                                // NullPointerException, which is caught and only printed.
                                getAdEngine().getAdPlayer().getMediaController().hide();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Builds a new adapter from the database on each call, replacing the previous one. Sensor
     * orientation is allowed only while there is something to play, because landscape switches the
     * player to full screen in onConfigurationChanged.
     */
    public void updateList() {
        Log.i(TAG, "updateList");
        RightList<VideoDAO> videoDAOs = GamesApplication.dbUtils.getAll(VideoDAO.class);

        if (videoDAOs.size() > 0) {
            containerFav.setVisibility(View.VISIBLE);
            containerStub.setVisibility(View.GONE);
            videos = new RightList<>();

            for (VideoDAO videoDAO : videoDAOs)
                videos.add(videoDAO.getVideo());

            listView.setAdapter(new FavAdapter(context, R.layout.item_video, videos));
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            containerFav.setVisibility(View.GONE);
            containerStub.setVisibility(View.VISIBLE);
        }
    }

    static final int MIN_DISTANCE = 10;
    private float downY;
    private float upY;

    /**
     * A null video is ignored. Otherwise the video becomes both current and last picked, a Watched
     * row is stored for it, and it is marked viewed in the adapter.
     */
    private void setCurrVideo(Video video) {

        if (video != null) {
            storedVideoId = video.getId();
            currentVideo = video;
            lastPickedVideo = video;

            // Every listed video is a favorite, so the toggle is checked. A checked state never
            // reaches the removal branch in onCheckedChanged, which acts only on unchecking.
            btnFav.setChecked(true);

            // Update views
            txtViews.setText(String.valueOf(currentVideo.getViews()));
            txtDuration.setText(currentVideo.getRuntimeFormat());
            txtName.setText(currentVideo.getName());

            Watched watched = new Watched(currentVideo.getId());
            currentVideo.setIsNowWatched(true);
            GamesApplication.dbUtils.add(watched);

            // Caught so that a missing or different adapter does not stop playback from being
            // requested below.
            try {
                ((FavAdapter) listView.getAdapter()).addViewed(video);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With autoplay NEVER and no press yet, the play button is shown instead of playing.
            // Pressing it requests lastPickedVideo.
            if (SystemUtils.SETTINGS.getAutoplay() == EnumAutoplay.NEVER && !isAutoplayPressed) {
                imgAutoplay.setVisibility(View.VISIBLE);
            } else {
                adEngine.requestAd(currentVideo, 0, true);
            }

            setCurrentVideoInPlayList();
        }

    }


    /**
     * storedVideoId is cleared before the toggle is unchecked. When setChecked(false) fires
     * onCheckedChanged, the guard storedVideoId > 0 fails and no second removal happens.
     * lastPickedVideo is kept.
     */
    private void unSetCurrVideo() {
        storedVideoId = 0;
        currentVideo = null;
        btnFav.setChecked(false);

        // Update views
        txtViews.setText(null);
        txtDuration.setText(null);
        txtName.setText(null);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_autoplay:
                imgAutoplay.setVisibility(View.GONE);
                isAutoplayPressed = true;
                adEngine.requestAd(lastPickedVideo, 0, true);
                break;
            case R.id.btn_share:
                if (lastPickedVideo != null) {
                    ShareDialog shareDialog = new ShareDialog();
                    shareDialog.setVideo(lastPickedVideo);
                    shareDialog.show(getChildFragmentManager(), "Share");
                }
                break;
            case R.id.txt_rate:
                // Opens only when the panel is hidden and a video is current. An existing Voted
                // row for this id shows its stored rate and blocks a second vote; without one the
                // bar resets to 5 and voting is enabled.
                if (rateContainer.getVisibility() != View.VISIBLE && currentVideo != null) {
                    rateContainer.setVisibility(View.VISIBLE);
                    RightList<Voted> voteds = GamesApplication.dbUtils.getAllWhere("id = " + currentVideo.getId(), Voted.class);
                    if (voteds.size() > 0) {
                        ratingBar.setRating(voteds.get(0).getRate());
                        txtAlreadyVoted.setVisibility(View.VISIBLE);
                        btnEvaluate.setEnabled(false);
                        ratingBar.setEnabled(false);
                    } else {
                        ratingBar.setRating(5);
                        txtAlreadyVoted.setVisibility(View.GONE);
                        btnEvaluate.setEnabled(true);
                        ratingBar.setEnabled(true);
                    }
                }
                break;
            case R.id.btn_evaluate:
                rateContainer.setVisibility(View.GONE);
                if (currentVideo != null) {
                    // Sends ratingOfView, the last value reported by the rating bar, even if the
                    // user never moved it.
                    new VoteTask(context, progressBar, currentVideo.getId(), ratingOfView).execute();
                }
                break;
            case R.id.btn_abort:
                rateContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast drops fractions: 4.5 stars becomes 4.
        ratingOfView = (int) rating;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.btn_fav:

                // Runs only when the toggle is unchecked while a video is current. Playback stops
                // and the video leaves the adapter. With none left, the stub and portrait lock
                // show. Otherwise the current video is cleared and startVideo reloads the list and
                // looks for the next unwatched one.
                if (storedVideoId > 0 && !isChecked) {

                    stopVideo();

                    FavAdapter adapter = (FavAdapter) listView.getAdapter();
                    adapter.remove(storedVideoId);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        currentVideo = null;
                        containerFav.setVisibility(View.GONE);
                        containerStub.setVisibility(View.VISIBLE);
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        this.unSetCurrVideo();
                        this.startVideo();
                    }

                }

                break;

            default:
                break;
        }
    }


    /**
     * A tap counts as pressing autoplay, so the picked video plays at once even with autoplay
     * NEVER.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        imgAutoplay.setVisibility(View.GONE);
        isAutoplayPressed = true;
        setCurrVideo(((Video) listView.getAdapter().getItem(position)));
    }

    /**
     * Landscape hides the action bar and bottom panel so the player fills the screen; any other
     * orientation shows them again.
     */
    private void fullScreenOnOff(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.hide();
            bottomPart.setVisibility(View.GONE);
        } else {
            actionBar.show();
            bottomPart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fullScreenOnOff(newConfig);
        adEngine.touchPlayer();
    }



    // --- Player - implementation
    @Override
    public void startVideo() {
        updateList();
        if (SystemUtils.SETTINGS.getAutoplay() == EnumAutoplay.NEVER && !isAutoplayPressed) {
            imgAutoplay.setVisibility(View.VISIBLE);
        }
        playerFragmentStatus = 1;
        runNotWatchedVideo();
        adEngine.onStart();
    }

    /**
     * Runs only in state 1. Each completion before stopVideo clears currentVideo and calls this
     * again, so playback walks through unwatched favorites until none is found. The state then
     * returns to 1 so a later call can try again. Without internet, nothing starts.
     */
    public void runNotWatchedVideo() {

        if (SystemUtils.isInternet(context) && playerFragmentStatus == 1) {

            // Set to 0 before a video is picked, so a repeated call is rejected while one is
            // playing.
            playerFragmentStatus = 0;

            // Replaces any completion callback set earlier, including the one from
            // runFirstVideoInList.
            adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {

                @Override
                public void onComplete() {
                    // An end reported after stopVideo leaves the stopped state alone.
                    if (playerFragmentStatus == 2)
                        return;
                    playerFragmentStatus = 1;
                    currentVideo = null;
                    runNotWatchedVideo();
                }
            });


            // A video still set as current is played again instead of searching for one. When
            // none is left unwatched, runFirstVideoInList may already have set currentVideo; the
            // search's null must not overwrite it.
            Video video = currentVideo != null ? currentVideo : adEngine.findNotWatchedVideo(listView, this);

            if (video != null) {
                setCurrVideo(video);
            } else {
                playerFragmentStatus = 1;
            }

        }
    }

    /**
     * The status becomes 2 before the engine stops, so a completion reported while stopping is
     * ignored by the callback.
     */
    @Override
    public void stopVideo() {

        playerFragmentStatus = 2;

        adEngine.onStop();
        adEngine.onOverwritePlayer();
    }

    /**
     * findNextTo with null gives the first video to play. Its completion callback moves to the
     * video after the current one until findNextTo returns null. Unlike runNotWatchedVideo's
     * callback, it does not check playerFragmentStatus.
     */
    @Override
    public void runFirstVideoInList() {
        Video nextVideo = adEngine.findNextTo(null, listView);
        if(nextVideo != null){
            setCurrVideo(nextVideo);
        }

        adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
            @Override
            public void onComplete() {
                Video nextVideo = adEngine.findNextTo(currentVideo, listView);
                if(nextVideo != null){
                    setCurrVideo(nextVideo);
                }
            }
        });

    }


    /**
     * Uses currentVideo, not lastPickedVideo. A missing adapter or a failed lookup is caught and
     * only printed.
     */
    @Override
    public void setCurrentVideoInPlayList(){
        try {
            int videoCurrentPosition = ((FavAdapter) listView.getAdapter()).getPosition(currentVideo);
            ScrollHelper.checkArrowVisibility(listView.getFirstVisiblePosition(), videoCurrentPosition, imgArrow);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Paired with stopAnalytic, which ends the same page-view event name.
     */
    @Override
    public void startAnalytic() {
        AnalyticUtils.analyticTrack("PageView_Favorites");
    }

    @Override
    public void stopAnalytic() {
        AnalyticUtils.analyticTrackEnd("PageView_Favorites");
    }



    /*
    Pause & Resume
     */
    @Override
    public void onPause() {
        adEngine.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adEngine.onResume();
    }


    public AdEngine getAdEngine() {
        return adEngine;
    }
}
