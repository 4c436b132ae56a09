/*
 * Drives ad-supported playback on one AdPlayer view. It creates the player inside the given
 * holder, wires it to the IMA ads loader, and for each video asks an AdwordsTask for an ad tag
 * before playing content. A returned tag goes to the ads loader, and the IMA callbacks then start
 * the ad break, pause and resume content, and start content when all ads end. An error or an empty
 * tag falls back to playing the content directly. The host forwards lifecycle calls, which pause
 * or resume whichever of ad or content is active and keep a stored content position for resuming
 * later.
 */
package de.dorbevik.gamestv.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import de.dorbevik.gamestv.adapter.BaseVideoAdapter;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.fragments.FragmentPlayerInterface;
import de.dorbevik.gamestv.tasks.AdwordsTask;
import de.dorbevik.gamestv.tasks.CountVIdeoViewTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;

import java.util.HashMap;
import java.util.Map;

public class AdEngine implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        TrackingVideoView.CompleteCallback {
    private String TAG = AdEngine.class.getSimpleName();
    public AdPlayer adPlayer;
    protected FrameLayout videoHolder;
    protected ImaSdkSettings sdkSettings;
    protected ImaSdkFactory sdkFactory;
    protected AdsLoader adsLoader;
    protected AdDisplayContainer container;
    protected AdsRequest request;
    protected AdsManager adsManager;
    /**
     * Ad events set both flags to true on STARTED and to false on COMPLETED or ALL_ADS_COMPLETED,
     * while PAUSED and RESUMED toggle only isAdPlaying, which touchPlayer checks.
     */
    protected boolean isAdStarted;
    protected boolean isAdPlaying;
    /**
     * Holds the result of the last playCurrentVideo call, so it stays false when the video had no
     * playable URL; ad events use it to choose between pausing or resuming content and starting it
     * fresh.
     */
    protected boolean contentStarted = false;
    Context context;
    /**
     * When false, the next requestAd skips the view-count task once; requestAd sets it back to
     * true every time.
     */
    private boolean countVideoView = true;

    /**
     * Content position in milliseconds recorded by onStop, where zero means none is stored;
     * requestAd either hands it to the view or, while it is nonzero, skips the ad lookup.
     */
    private int extraContentPosition = 0;

    public void doNotCountVideoViewForNextVideo() {
        this.countVideoView = false;
    }

    public AdEngine(Context context, FrameLayout videoHolder) {
        this.context = context;
        this.videoHolder = videoHolder;
        // init must run before any playback call because it creates adPlayer and the loader
        // objects the other methods use.
        init();
    }


    /**
     * Registers this engine as completion, loader error and loaded listener; onOverwritePlayer
     * calls this again after clearing the holder, so each call adds a fresh player view.
     */
    private void init() {
        adPlayer = new AdPlayer(context);
        adPlayer.setCompletionCallback(this);

        videoHolder.addView(adPlayer);

        sdkFactory = ImaSdkFactory.getInstance();
        sdkSettings = sdkFactory.createImaSdkSettings();
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        container = sdkFactory.createAdDisplayContainer();
        // The IMA SDK renders ads through adPlayer's VideoAdPlayer methods and places its ad UI in
        // the player's overlay container; the one request object built here is reused for every ad
        // tag.
        container.setPlayer(adPlayer);
        container.setAdContainer(adPlayer.getUiContainer());
        request = sdkFactory.createAdsRequest();
        request.setAdDisplayContainer(container);
    }

    public void touchPlayer() {
        // Only while no ad is playing, this sends a synthetic ACTION_DOWN at (10,10) through the
        // player's view tree after 200 ms, taking the path a real tap on the player would take.
        if (!isAdPlaying)
            this.adPlayer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    adPlayer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 10, 10, 1));
                }
            }, 200);
    }

    /**
     * Sets the title and current video, then starts content; contentStarted becomes false if no
     * URL could be chosen for the video.
     */
    public void playVideo(Video video, long channelId) {
        adPlayer.setPlayingVideo(video, channelId);
        adPlayer.showSpinner();
        contentStarted = adPlayer.playCurrentVideo();
    }

    /**
     * Replays whatever video was last set on the player, which is how ad errors and finished ad
     * breaks hand back to content.
     */
    public void playVideo() {
        adPlayer.showSpinner();
        contentStarted = adPlayer.playCurrentVideo();

    }

    /**
     * Example: onStop stored 42000 ms. With runFromStoredPosition true the value moves to the view
     * and the field becomes 0, so the call below still requests an ad and the content seeks to
     * 42000 ms once prepared.
     */
    public void requestAd(Video video, long channelId, boolean runFromStoredPosition) {
        if (runFromStoredPosition) {
            adPlayer.video.extraContentPosition = extraContentPosition;
            extraContentPosition = 0;
        }
        requestAd(video, channelId);
    }

    public void requestAd(final Video video, final long channelId) {

        adPlayer.showSpinner();

        if (countVideoView) {
            // Call api to count view
            new CountVIdeoViewTask(video, context, null).execute();
        }
        // Reset after the check so doNotCountVideoViewForNextVideo affects exactly one request.
        countVideoView = true;

        // A stored position that was not handed to the view skips the ad lookup and starts the
        // content at once.
        if (extraContentPosition > 0)
            playVideo(video, channelId);
        else {
            //Call adwords
            new AdwordsTask(new AdwordsTask.Callback() {

                @Override
                public void callbackSuccess(String result) {

                    // A null tag means there is no ad for this video, so content plays at once.
                    if (result == null) {
                        //Play video
                        playVideo(video, channelId);
                    } else {
                        // The video is set before requesting ads so that the error and resume
                        // paths, which call playVideo() without arguments, play this video.
                        adPlayer.setPlayingVideo(video, channelId);
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("VideoId", video.getId() + "");
                        AnalyticUtils.analyticTrack("VideoWatchTime", parameters);

                        // Request the ad for the returned tag url
                        request.setAdTagUrl(result);
                        // Asynchronous: the answer arrives in onAdsManagerLoaded or onAdError.
                        adsLoader.requestAds(request);
                    }

                }

                @Override
                public void callbackFail() {
                    //Play video
                    playVideo(video, channelId);
                }
            }, context, null).execute();
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        // Any loader or manager error abandons the ad and plays the content already set on the
        // player.
        adLog("Error:" + event.getError().getErrorCode() + " message: " + event.getError().getMessage() + "\n");

        playVideo();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Registering on the manager routes its playback events and errors here; init then leads
        // to the LOADED event handled in onAdEvent.
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adLog("Calling init.");
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                // Starting on LOADED begins the break, and the events below follow from it.
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Content is paused only if it had started, since before content starts there is
                // nothing to pause.
                if (contentStarted)
                    adPlayer.pauseContent();
                break;
            case CONTENT_RESUME_REQUESTED:
                // Resuming needs content that ran before the break; otherwise this is the first
                // start of the content.
                if (contentStarted)
                    adPlayer.resumeContent();
                else
                    playVideo();
                break;
            case STARTED:
                // Analytic
                Map<String, String> params = new HashMap<String, String>();
                // The same parameters feed both the play and impression events; VideoAdPlay is
                // closed in ALL_ADS_COMPLETED.
                params.put("AdId", adsManager.getCurrentAd().getAdId() + "");
                AnalyticUtils.analyticTrack("VideoAdPlay", params);
                AnalyticUtils.analyticTrack("VideoAdImpression", params);

                isAdStarted = true;
                isAdPlaying = true;
                break;
            case COMPLETED:
                isAdStarted = false;
                isAdPlaying = false;
                break;
            case ALL_ADS_COMPLETED:

                AnalyticUtils.analyticTrackEnd("VideoAdPlay");
                isAdStarted = false;
                isAdPlaying = false;
                // The manager is destroyed after each break, so the next ad needs a new request
                // and a new manager through onAdsManagerLoaded.
                adsManager.destroy();
                // playAd clears the content flag, so it is false here after an ad played on the
                // shared view; stored state is then reset and content starts.
                if (!adPlayer.isContentPlaying()) {
                    adPlayer.adFinish();
                    playVideo();
                }
                break;
            case PAUSED:
                isAdPlaying = false;
                break;
            case RESUMED:
                isAdPlaying = true;
                break;
            default:
                break;
        }
    }

    protected void adLog(String message) {
    }

    @Override
    public void onComplete() {
        // The shared view completes for ads too, so the loader is told that content ended only
        // when content was the active media.
        if (adPlayer.isContentPlaying()) {
            adsLoader.contentComplete();
        }
    }

    // Activity lifecycle methods
    public void onStart() {
        // Starts the player's one-second progress loop at once; onStop removes its pending
        // messages.
        adPlayer.countProgress.sendEmptyMessageDelayed(AdPlayer.PROGRESS_COUNTER, 0);
        adLog("onStart");
    }

    public void onStop() {
        // Remember the content position to continue from it later
        if (extraContentPosition == 0 && adPlayer.video.isAllowedCallBackOnComplete())
            extraContentPosition = adPlayer.video.getCurrentPosition();

        adPlayer.countProgress.removeMessages(AdPlayer.PROGRESS_COUNTER);
        adLog("onStop " + extraContentPosition);
    }

    /**
     * Stops the ad, removes the old player from the holder, records the content position through
     * onStop, and then builds a fresh player and new IMA objects.
     */
    public void onOverwritePlayer() {
        adLog("On override player");
        adPlayer.stopAd();
        videoHolder.removeAllViews();
        onStop();
        init();

    }

    public void onPause() {
        // isContentPlaying is false from playAd until content is started again, so this picks the
        // ad while an ad break is running.
        if (adPlayer.isContentPlaying())
            adPlayer.pauseContent();
        else
            adPlayer.pauseAd();
        adLog("onPause");
    }

    public void onResume() {
        // Decides as onPause did, so an ad paused with the screen resumes as the ad and its break
        // hands back to the content when it ends.
        if (adPlayer.isContentPlaying())
            adPlayer.resumeContent();
        else
            adPlayer.resumeAd();
        adLog("onResume");
    }

    public View getAdSpinner() {
        return adPlayer.getAdSpinner();
    }

    public void setCompletionCallback(TrackingVideoView.CompleteCallback completeCallback) {
        adPlayer.setCompletionCallback(completeCallback);
    }

    /**
     * Returns the first video the adapter reports as not watched and scrolls to it. If none is
     * left (-1) and the list has items, it selects the last row, asks the fragment to run the
     * first video and returns null. A null adapter also gives null, and the adapter must be a
     * BaseVideoAdapter or the cast fails.
     */
    public Video findNotWatchedVideo(ListView listView, FragmentPlayerInterface fragmentPlayerInterface) {
        Video videoToPlay = null;
        BaseVideoAdapter listAdapter = (BaseVideoAdapter) listView.getAdapter();
        int notWatchedPosition;
        if (listAdapter != null) {
            if ((notWatchedPosition = listAdapter.getFirstNotWatchedPosition()) != -1) {
                videoToPlay = listAdapter.getItem(notWatchedPosition);
                listView.setSelection(notWatchedPosition);
            } else {
                if (listAdapter.getCount() > 0) {
                    listView.setSelection(listAdapter.getCount() - 1);

                    fragmentPlayerInterface.runFirstVideoInList();
                }
            }

        }
        return videoToPlay;
    }

    public Video findNextTo(Video video, ListView listView) {
        BaseVideoAdapter listAdapter = (BaseVideoAdapter) listView.getAdapter();
        if (listAdapter != null) {
            if (video != null) {
                // Stops one short of the end so item i + 1 always exists; a match on the last
                // item, like no match, falls through and wraps to item 0. Example: ids 5, 7, 9
                // with video 7 gives 9, and with video 9 gives 5.
                for (int i = 0; i < listView.getAdapter().getCount() - 1; i++) {
                    Video videoInList = (Video) listView.getAdapter().getItem(i);
                    if (video.getId() == videoInList.getId())
                        return (Video) listView.getAdapter().getItem(i + 1);

                }
                if (listView.getAdapter().getCount() > 0) {
                    return (Video) listView.getAdapter().getItem(0);
                }
            } else {
                if (listView.getAdapter().getCount() > 0) {

                    return (Video) listView.getAdapter().getItem(0);
                }
            }
        }

        return null;
    }

    public AdPlayer getAdPlayer() {
        return adPlayer;
    }

}
