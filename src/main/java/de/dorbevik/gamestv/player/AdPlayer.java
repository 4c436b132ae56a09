/*
 * Plays both ads and content on a single TrackingVideoView and implements IMA's VideoAdPlayer so
 * the SDK can load, play, pause and poll ads. The contentPlaying flag records which kind is on the
 * view: playCurrentVideo and resumeContent set it, playAd clears it, and AdEngine reads it to
 * route pause, resume and completion. Pausing content keeps the URL and position so resumeContent
 * can reopen the stream after an ad has replaced it. A handler loop refreshes the custom
 * controller's seek bar and elapsed time each second, and extractUrlFromVideo chooses stream
 * quality from settings and Wi-Fi state.
 */
package de.dorbevik.gamestv.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.entities.EmunFullHD;
import de.dorbevik.gamestv.entities.EmunHD;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.tasks.ImpressionLiveVideoTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class AdPlayer extends RelativeLayout implements VideoAdPlayer {
    public static final String TAG = AdPlayer.class.getSimpleName();
    /**
     * Message code for the progress loop; AdEngine posts it on start and removes it on stop.
     */
    public static final int PROGRESS_COUNTER = 100;
    public static final long CHALLENGE_SAVE_DELAY = 1000;

    @SuppressLint("HandlerLeak")
    public Handler countProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_COUNTER:
                    if (mediaController != null && mediaController.getProgressBar() != null) {
                        mediaController.getProgressBar().setProgress(video.getCurrentPosition());
                        int watched = video.getCurrentPosition();
                        mediaController.getWatchedTime().setText(SystemUtils.getFriendlyTimeFromMileSeconds(watched));
                    }

                    sendEmptyMessageDelayed(PROGRESS_COUNTER, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;
    private FrameLayout adUiContainer;
    private View adPlayerSpinner;
    private AnimationDrawable rocketAnimation;
    public TrackingVideoView video;
    private CustomMediaControl mediaController;
    /**
     * URL and position saved from content playback so resumeContent can reopen the stream; a
     * position of 0 means nothing is saved yet.
     */
    private String savedContentUrl;

    private int savedContentPosition = 0;
    private boolean contentPlaying;
    /**
     * Set by setPlayingVideo and used for the content URL, the title and the analytics in
     * onPrepared; channelId is reported along with it.
     */
    private Video currentVideo = null;
    private long channelId = 0;
    private View videoTitle;

    public AdPlayer(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * The spinner's AnimationDrawable is looked up once on first show and then reused; hideSpinner
     * stops it only if it was ever fetched.
     */
    public void showSpinner() {
        adPlayerSpinner.setVisibility(VISIBLE);
        if (rocketAnimation == null) {
            ImageView rocketImage = (ImageView) adPlayerSpinner.findViewById(R.id.img_animation);
            rocketAnimation = (AnimationDrawable) rocketImage.getDrawable();
        }
        rocketAnimation.start();
    }

    public void hideSpinner() {
        if (rocketAnimation != null)
            rocketAnimation.stop();
        adPlayerSpinner.setVisibility(GONE);
    }

    /**
     * video must not be null, since its name is written to the title view at once.
     */
    public void setPlayingVideo(Video video, long channelId) {
        this.currentVideo = video;
        this.channelId = channelId;
        ((TextView) videoTitle.findViewById(R.id.txt_video_title)).setText(video.getName());
    }

    private void init() {
        // Fills the parent holder. The child order below sets drawing order, so the ad UI
        // container lies above the video and title, and the spinner lies on top.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        video = new TrackingVideoView(context);
        videoTitle = inflate(getContext(), R.layout.custom_player_title, null);
        mediaController = new CustomMediaControl(context, video, videoTitle);

        video.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During ads a tap toggles playback; returning false leaves the event to the
                // view's own touch handling as well.
                if (!contentPlaying)
                    video.togglePlayback();
                return false;
            }
        });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs whenever the view finishes preparing a source, for ads as well as content.
                hideSpinner();

                if (currentVideo != null) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("VideoId", currentVideo.getId() + "");
                    parameters.put("ChannelId", channelId + "");
                    AnalyticUtils.analyticTrack("VideoPlay", parameters);

                    // Start livestream impression for live streams
                    if (currentVideo.getIsLivestream() == 1 && currentVideo.getImpressionURL() != null) {
                        new ImpressionLiveVideoTask(context, null, currentVideo.getImpressionURL()).execute();
                    }
                }

                // Content only: the seek bar range becomes the media duration, the remaining-time
                // label shows an infinity sign for livestreams, and a stored position from
                // AdEngine is applied once. Example: extraContentPosition 42000 seeks to 42000 ms,
                // clears the field to 0 and starts, so a later prepare does not seek again.
                if (mediaController != null && isContentPlaying()) {
                    mediaController.getProgressBar().setMax(mp.getDuration());
                    String friendlyDuration = currentVideo != null && currentVideo.getIsLivestream() > 0 ? "\u221E" : SystemUtils.getFriendlyTimeFromMileSeconds(mp.getDuration());
                    mediaController.getNotWatchedTime().setText(friendlyDuration);

                    if (video.extraContentPosition > 0) {
                        video.seekTo(video.extraContentPosition);
                        video.extraContentPosition = 0;
                        video.start();
                    }
                }
            }
        });


        LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoLayoutParams.addRule(CENTER_HORIZONTAL);
        videoLayoutParams.addRule(CENTER_IN_PARENT);

        adPlayerSpinner = inflate(context, R.layout.adplayer_spinner, null);
        adUiContainer = new FrameLayout(context);
        addView(video, videoLayoutParams);
        addView(videoTitle, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(adUiContainer, LayoutParams.MATCH_PARENT);
        addView(adPlayerSpinner, videoLayoutParams);


    }

    public View getAdSpinner() {
        return adPlayerSpinner;
    }

    /**
     * The IMA SDK draws its ad UI into this container, which AdEngine passes to the display
     * container.
     */
    public ViewGroup getUiContainer() {
        return adUiContainer;
    }

    public void setCompletionCallback(TrackingVideoView.CompleteCallback completeCallback) {
        video.setCompleteCallback(completeCallback);
    }

    /**
     * Chooses a URL for the current video and plays it; false means no URL was found and nothing
     * on the view changed.
     */
    public boolean playCurrentVideo() {
        String contentUrl = extractUrlFromVideo(currentVideo);
        return playCurrentVideo(contentUrl);
    }

    public boolean playCurrentVideo(String contentUrl) {
        if (contentUrl == null)
            return false;
        // Marks the view as content before starting, so ad events and lifecycle calls treat what
        // plays as content.
        contentPlaying = true;
        savedContentUrl = contentUrl;
        video.setVideoPath(savedContentUrl);
        video.setMediaController(mediaController);
        video.allowToRunCallBackOnComplete();
        video.start();
        return true;
    }

    public void pauseContent() {
        // Keep the saved content position until resumeContent has used it
        if (savedContentPosition == 0)
            savedContentPosition = video.getCurrentPosition();

        // stopPlayback releases the stream so the ad can load on the same view, and the controller
        // is detached so it does not act on the ad.
        video.stopPlayback();
        video.setMediaController(null);
    }

    public void resumeContent() {
        adPlayerLog("resumeContent()");
        // The stream must be reopened because pauseContent stopped it; the saved position is
        // cleared after seeking so the next pause records a fresh one.
        if (savedContentUrl != null && savedContentPosition >= 0) {
            contentPlaying = true;
            video.setVideoPath(savedContentUrl);
            video.setMediaController(mediaController);
            video.seekTo(savedContentPosition);
            savedContentPosition = 0;
            video.start();
        }
    }

    public boolean isContentPlaying() {
        return contentPlaying;
    }

    public void adFinish() {
        // Reset the stored position and allow the completion callback again
        video.extraContentPosition = 0;
        video.allowToRunCallBackOnComplete();
    }


    @Override
    public void playAd() {
        // Clearing the flag marks the view as an ad, which AdEngine checks on completion, on pause
        // and when a break ends.
        contentPlaying = false;
        video.start();
    }

    @Override
    public void stopAd() {
        video.stopPlayback();
    }

    @Override
    public void loadAd(String url) {
        // Only sets the source; IMA calls playAd to start it.
        video.setVideoPath(url);
    }

    @Override
    public void pauseAd() {
        adPlayerLog("pauseAd()");
        video.pause();
    }

    @Override
    public void resumeAd() {
        adPlayerLog("resumeAd()");
        video.start();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        video.addCallback(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        video.removeCallback(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getProgress() {
        // Until the view knows a duration, IMA gets the not-ready marker. Otherwise, for example,
        // position 3000 and duration 15000 report 3 of 15 seconds.
        int durationMs = video.getDuration();
        if (durationMs <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        return new VideoProgressUpdate(video.getCurrentPosition(), durationMs);
    }

    private void adPlayerLog(String message) {
    }

    public String extractUrlFromVideo(Video currentVideo) {
        // A null video or an empty encoding list gives null, which makes playCurrentVideo return
        // false.
        String contentUrl = null;
        if (currentVideo != null && currentVideo.getVideoEncodings() != null && !currentVideo.getVideoEncodings().isEmpty()) {
            // TRYING TO SHOW THE BEST CONTENT
            boolean wifiEnabled = SystemUtils.isWifi(context);
            EmunFullHD fullHD = SystemUtils.SETTINGS.getFullHD();
            EmunHD hd = SystemUtils.SETTINGS.getHd();

            // Full HD ALWAYS picks the best encoding when HD is ALWAYS, or when HD is WIFI_ONLY
            // while on Wi-Fi; NEVER picks the normal encoding under the same HD rules. Every other
            // case, such as Full HD ALWAYS with HD WIFI_ONLY on mobile data, falls through to the
            // lowest encoding.
            if (fullHD == EmunFullHD.ALWAYS) {
                if (wifiEnabled) {
                    if (hd == EmunHD.WIFI_ONLY) {
                        contentUrl = SystemUtils.getBestVideoURL(currentVideo.getVideoEncodings());
                        return contentUrl;
                    }
                }

                if (hd == EmunHD.ALWAYS) {
                    contentUrl = SystemUtils.getBestVideoURL(currentVideo.getVideoEncodings());
                    return contentUrl;
                }

            }

            if (fullHD == EmunFullHD.NEVER) {
                if (wifiEnabled) {
                    if (hd == EmunHD.WIFI_ONLY) {
                        contentUrl = SystemUtils.getNormalVideoURL(currentVideo.getVideoEncodings());
                        return contentUrl;
                    }
                }

                if (hd == EmunHD.ALWAYS) {
                    contentUrl = SystemUtils.getNormalVideoURL(currentVideo.getVideoEncodings());
                    return contentUrl;
                }

            }

            // If no matching video url has been found so far take the lowest video available
            contentUrl = SystemUtils.getLowVideoURL(currentVideo.getVideoEncodings());
        }
        return contentUrl;
    }

    public CustomMediaControl getMediaController() {
        return mediaController;
    }
}
