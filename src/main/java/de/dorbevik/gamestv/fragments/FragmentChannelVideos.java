/*
 * Shows the videos of one channel, or a playlist built from a string of video ids, in a list under
 * a player, and tracks which video is current. The list starts empty and is wired to an endless
 * scroll listener that is given this fragment, the channel and the ids. The player and its ads
 * live in an AdEngine bound to the layout's video holder. Playback is driven by
 * playerFragmentStatus: startVideo resets it to 1 and runs runNotWatchedVideo, whose completion
 * callback chains videos, while stopVideo sets 2 so that pending completions end the chain.
 * setCurrVideo fills the info panel and the favourite toggle, and unless autoplay waits for a tap
 * it also requests playback and records the video as watched.
 */
package de.dorbevik.gamestv.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.adapter.VideoAdapter;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.tasks.VoteTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.EndlessScrollListenerChannelVideos;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class FragmentChannelVideos extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, RatingBar.OnRatingBarChangeListener, FragmentPlayerInterface, FragmentAnalyticInterface {
    private static final String TAG = FragmentChannelVideos.class.getSimpleName();
    private Context context;
    private ListView listView;
    // 1: ready to play the next video, 0: playing through the list, 2: stopped
    private int playerFragmentStatus = 1;
    private SimpleDateFormat df;
    private ProgressBar progressBar;
    private TimeZone tz;
    private Channel channel;
    private TextView txtDuration;
    private TextView txtViews;
    private TextView txtName;
    private ToggleButton btnFav;
    private Button btnEvaluate;
    private RatingBar ratingBar;
    private View rateContainer;
    /**
     * The video shown in the info panel and targeted by the rate, favourite, share and play
     * controls. It is null until one is chosen, and the runNotWatchedVideo completion callback
     * clears it so that the next search starts fresh.
     */
    private Video currentVideo;
    private TextView txtAlreadyVoted;
    /**
     * Rating sent by the evaluate button. onRatingChanged stores it whatever fromUser is, and the
     * int cast truncates, so 3.5 stars is sent as 3.
     */
    private int ratingOfView = 5;
    private ActionBar actionBar;
    private EndlessScrollListenerChannelVideos endlessScrollListenerChannelVideos;
    protected AdEngine adEngine;
    protected View bottomPart;
    private final int VISIBLE_THRESHOLD = 5;
    private ImageView imgAutoplay;
    /**
     * Set by setAllVideosLoaded and never cleared in this class. runFirstVideoInList does nothing
     * while it is false.
     */
    private boolean wereAllVideoLoaded = false;
    /**
     * Once true, through a list tap or the autoplay image, setCurrVideo starts playback even when
     * the autoplay setting is NEVER. Nothing here resets it.
     */
    private boolean isAutoplayPressed = false;
    private String videosIds;

    /**
     * Channel and ids are kept in fields, not in fragment arguments; the saved state carries them
     * to an instance that the system brings back.
     */
    public static FragmentChannelVideos newInstance(Channel channel) {
        FragmentChannelVideos fragment = new FragmentChannelVideos();
        fragment.setChannel(channel);
        return fragment;
    }

    public static FragmentChannelVideos newInstance(Channel channel, String videosIds) {
        FragmentChannelVideos fragment = new FragmentChannelVideos();
        fragment.setChannel(channel);
        fragment.setVideosIds(videosIds);
        return fragment;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setVideosIds(String videosIds) {
        this.videosIds = videosIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // A re-created fragment gets its channel and ids back from the saved state, since
        // newInstance only set fields.
        if (savedInstanceState != null) {
            channel = (Channel) savedInstanceState.getSerializable("channel");
            videosIds = savedInstanceState.getString("videos_ids");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Channel is stored as a Serializable, which matches the cast when it is read back in
        // onCreate.
        outState.putSerializable("channel", channel);
        outState.putString("videos_ids", videosIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_videos, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imgAutoplay = (ImageView) view.findViewById(R.id.img_autoplay);
        imgAutoplay.setOnClickListener(this);
        // With no channel, as for an id playlist, the event is sent without a ChannelId.
        Map<String, String> analyticParameters = new HashMap<>();
        if (channel != null)
            analyticParameters.put("ChannelId", channel.getId() + "");
        AnalyticUtils.analyticTrack("ChannelListAction", analyticParameters);

        super.onViewCreated(view, savedInstanceState);
        bottomPart = view.findViewById(R.id.bottomPart);
        actionBar = getActivity().getActionBar();
        // Player and ads are rebuilt with each new view and bound to this layout's video holder.
        adEngine = new AdEngine(context, (FrameLayout) view.findViewById(R.id.videoHolderFragmentChannelVideo));
        tz = TimeZone.getTimeZone("UTC");
        // mm:ss in UTC renders a duration in milliseconds as minutes and seconds, e.g. 125000
        // becomes 02:05, without the device time zone shifting the result.
        df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        context = getActivity();
        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(this);
        btnFav = (ToggleButton) view.findViewById(R.id.btn_fav);
        btnFav.setOnClickListener(this);
        btnEvaluate = (Button) view.findViewById(R.id.btn_evaluate);
        btnEvaluate.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        txtViews = (TextView) view.findViewById(R.id.txt_views);
        txtName = (TextView) view.findViewById(R.id.txt_video_name);
        txtAlreadyVoted = (TextView) view.findViewById(R.id.txt_already_voted);
        view.findViewById(R.id.txt_rate).setOnClickListener(this);
        rateContainer = view.findViewById(R.id.container_rate);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        view.findViewById(R.id.btn_evaluate).setOnClickListener(this);
        view.findViewById(R.id.btn_abort).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new VideoAdapter(context, R.layout.item_video, new ArrayList()));

        // The listener receives this fragment along with the channel, the ids and the progress
        // bar. setCurrentVideoInPlayList later feeds it the played row and the first visible row.
        endlessScrollListenerChannelVideos = new EndlessScrollListenerChannelVideos(VISIBLE_THRESHOLD, channel, videosIds, this, (ProgressBar) view.findViewById(R.id.progressBar));
        endlessScrollListenerChannelVideos.setImgArrow((ImageView) view.findViewById(R.id.img_arrow));
        listView.setOnScrollListener(endlessScrollListenerChannelVideos);

        // With no channel, as for a playlist of ids, the title falls back to Playlist.
        String s = "Playlist";
        if (channel != null)
            s = channel.getName();

        ((RootFragmentNew) getParentFragment()).setTitle(s);
        ((TabsActivity) getActivity()).setTitle();
        // Records Y on press and on release. A travel of 4 px, such as a press at 300 and a
        // release at 296, is under MIN_DISTANCE and hides the controller. Returning false leaves
        // scrolling and item clicks to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upY = motionEvent.getY(); //Get Y POS for UP
                        float deltaY = downY - upY; //Get delta distance
                        //a short movement counts as a tap and hides the media controller
                        if (Math.abs(deltaY) < MIN_DISTANCE) {
                            try {
                                // A null anywhere in this chain is caught and printed instead of
                                // breaking touch handling.
                                adEngine.getAdPlayer().getMediaController().hide();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }


                        }
                        break;
                }

                return false;

            }
        });
    }


    /**
     * Pixels of vertical travel below which a list touch counts as a tap.
     */
    static final int MIN_DISTANCE = 10;
    private float downY, upY;

    /**
     * Delegates to the scroll listener, which exists only after onViewCreated has run.
     */
    public void prependVideosAndWatch (String videosIds){
        endlessScrollListenerChannelVideos.prependVideosAndWatch(videosIds,listView);
    }

    /**
     * A tap counts as consent to play, so the autoplay image hides and setCurrVideo starts
     * playback at once, whatever the autoplay setting.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        imgAutoplay.setVisibility(View.GONE);
        isAutoplayPressed = true;
        setCurrVideo((Video) listView.getAdapter().getItem(position));
    }

    /**
     * Stops first, so that status 2 ends any chained completion. It then takes the row at this
     * position as currentVideo and restarts. startVideo resets the status to 1, and
     * runNotWatchedVideo plays this preset video instead of searching.
     */
    public void playVideosFromPush(int videoPosition) {
        stopVideo();
        currentVideo = ((VideoAdapter) listView.getAdapter()).getItem(videoPosition);
        listView.setSelection(videoPosition);
        startVideo();
    }

    /**
     * Does nothing without internet. In state 1 it claims state 0 and installs a callback that,
     * unless stopped, returns to 1, clears the video and calls itself again, so finished videos
     * chain to the next unwatched one. In states 0 and 2 it only refreshes the playlist position.
     */
    public void runNotWatchedVideo() {
        if (SystemUtils.isInternet(context)) {
            if (playerFragmentStatus == 1) {
                playerFragmentStatus = 0;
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

                // A video chosen beforehand, as by playVideosFromPush, is played before any
                // search.
                // When none is left unwatched, runFirstVideoInList may already have set
                // currentVideo; the search's null must not overwrite it.
                Video video = currentVideo != null ? currentVideo : adEngine.findNotWatchedVideo(listView, this);
                if (video != null) {
                    // The layout is matched to the current orientation before playing, so in
                    // landscape the action bar and the bottom panel are hidden.
                    fullScreenOnOff(context.getResources().getConfiguration());
                    setCurrVideo(video);
                } else if (playerFragmentStatus == 0)
                    playerFragmentStatus = 1;
            } else
                setCurrentVideoInPlayList();
        }
    }

    @Override
    public void runFirstVideoInList() {
        if ((wereAllVideoLoaded) && (playerFragmentStatus != 2)) {
            Video nextVideo = adEngine.findNextTo(null, listView);
            if (nextVideo != null) {
                fullScreenOnOff(context.getResources().getConfiguration());
                setCurrVideo(nextVideo);
            }

            adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
                @Override
                public void onComplete() {
                    Video nextVideo = adEngine.findNextTo(currentVideo, listView);
                    if (nextVideo != null)
                        setCurrVideo(nextVideo);

                }
            });
        }
    }

    @Override
    public void setCurrentVideoInPlayList() {
        // Finds currentVideo's row in the adapter. The scroll listener takes it together with the
        // first visible row to place the played marker and to decide whether the arrow image is
        // visible.
        int videoCurrentPosition = ((VideoAdapter) listView.getAdapter()).getPosition(currentVideo);
        endlessScrollListenerChannelVideos.setPlayedPosition(videoCurrentPosition);
        endlessScrollListenerChannelVideos.checkArrowVisibility(listView.getFirstVisiblePosition());
    }

    /**
     * Needs a non-null video, because its fields are read at once.
     */
    private void setCurrVideo(Video video) {
        currentVideo = video;
        txtViews.setText(String.valueOf(currentVideo.getViews()));
        txtDuration.setText(currentVideo.getRuntimeFormat());
        txtName.setText(currentVideo.getName());
        // The favourite toggle reflects whether a VideoDAO row with this id is stored, the same
        // rows that the favourite button adds and deletes.
        if (GamesApplication.dbUtils.getAllWhere("id = " + video.getId(), VideoDAO.class).size() > 0)
            btnFav.setChecked(true);
        else
            btnFav.setChecked(false);

        // With autoplay set to NEVER and no tap yet, only the play image appears. The playback
        // request and the watched record wait for its click, which repeats the else branch below.
        if ((SystemUtils.SETTINGS.getAutoplay() == EnumAutoplay.NEVER) && (!isAutoplayPressed))
            imgAutoplay.setVisibility(View.VISIBLE);
        else {
            // Without a channel, 0 is sent as the channel id.
            adEngine.requestAd(currentVideo, channel != null ? channel.getId() : 0, true);
            ((VideoAdapter) listView.getAdapter()).addViewed(currentVideo);
            Watched watched = new Watched(currentVideo.getId());
            currentVideo.setIsNowWatched(true);
            GamesApplication.dbUtils.add(watched);
        }
        // Runs in both branches, so the playlist marker follows the chosen video even before it
        // plays.
        setCurrentVideoInPlayList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_abort:
                rateContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_evaluate:
                rateContainer.setVisibility(View.GONE);
                // The vote carries ratingOfView, the bar's last reported value. With no current
                // video the panel only closes.
                if (currentVideo != null)
                    new VoteTask(context, progressBar, currentVideo.getId(), ratingOfView).execute();
                break;
            case R.id.txt_rate:
                // Opens the panel only when it is closed and a video is chosen. A stored Voted row
                // shows the earlier rate and locks the bar and the button; otherwise the bar
                // resets to 5 and voting is enabled.
                if ((rateContainer.getVisibility() != View.VISIBLE) && (currentVideo != null)) {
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
            case R.id.btn_fav:
                // With no video the toggle still flips on screen, but nothing is stored or
                // deleted.
                if (currentVideo != null) {
                    CompoundButton compoundButton = (CompoundButton) view;
                    // A CompoundButton flips its state before the click listener runs, so checked
                    // means the user has just made it a favourite.
                    if (compoundButton.isChecked()) {
                        Log.i(TAG, "Adding to DB");
                        AnalyticUtils.analyticTrack("FavorizeAction", "videoId", currentVideo.getId() + "");
                        GamesApplication.dbUtils.add(VideoDAO.newInstance(currentVideo));
                    } else {
                        GamesApplication.dbUtils.deleteWhere(VideoDAO.class, "id = " + currentVideo.getId());
                    }
                }
                break;
            case R.id.btn_share:
                if (currentVideo != null) {
                    ShareDialog shareDialog = new ShareDialog();
                    shareDialog.setVideo(currentVideo);
                    shareDialog.show(getChildFragmentManager(), "Share");
                }
                break;
            // Does the same as setCurrVideo's play branch for the video already chosen. Setting
            // isAutoplayPressed keeps later selections from showing the image again.
            case R.id.img_autoplay:
                imgAutoplay.setVisibility(View.GONE);
                isAutoplayPressed = true;
                adEngine.requestAd(currentVideo, channel != null ? channel.getId() : 0, true);
                ((VideoAdapter) listView.getAdapter()).addViewed(currentVideo);
                Watched watched = new Watched(currentVideo.getId());
                currentVideo.setIsNowWatched(true);
                GamesApplication.dbUtils.add(watched);
                break;
        }
    }

    /**
     * Landscape means full-screen video: the action bar and the bottom info panel are hidden. Any
     * other orientation value restores them.
     */
    public void fullScreenOnOff(Configuration newConfig) {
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


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingOfView = (int) rating;
    }

    public void setAllVideosLoaded() {
        wereAllVideoLoaded = true;
    }

    @Override
    public void startVideo() {
        playerFragmentStatus = 1;
        runNotWatchedVideo();
        adEngine.onStart();
    }

    /**
     * Starts the engine without changing the status or choosing a video.
     */
    public void startAdEngine() {
        adEngine.onStart();
    }

    @Override
    public void stopVideo() {
        playerFragmentStatus = 2;
        adEngine.onStop();
        adEngine.onOverwritePlayer();
    }


    @Override
    public void startAnalytic() {
        AnalyticUtils.analyticTrack("PageView_Playlist");
    }

    @Override
    public void stopAnalytic() {
        AnalyticUtils.analyticTrackEnd("PageView_Playlist");
    }


    @Override
    public void onPause() {
        // The engine pauses before the fragment's own pause and resumes after its resume, so the
        // engine's active span lies inside the fragment's resumed phase.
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
