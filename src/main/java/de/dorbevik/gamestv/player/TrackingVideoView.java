/*
 * Forwards each start, pause, end and error to every registered ad player callback, so the ad SDK
 * can follow playback. The completion callback is gated by a one-shot flag.
 * allowToRunCallBackOnComplete raises it, and the next completion lowers it and then calls
 * onComplete. A completion while the flag is down reaches only the ad callbacks.
 */
package de.dorbevik.gamestv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that reports playback to the ad SDK's callbacks and runs a completion callback once
 * per content clip.
 */
public class TrackingVideoView extends VideoView {

    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Position to seek to once the content is prepared; 0 means start from the beginning.
     */
    public int extraContentPosition = 0;

    /**
     * Ad callbacks in registration order. A callback added twice is called twice, and
     * removeCallback removes one entry.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private CompleteCallback completeCallback;
    private boolean allowedCallBackOnComplete = false;

    public TrackingVideoView(Context context) {
        super(context);
        // Installed in the constructor, so the ad callbacks hear of the end of the first clip.
        // Another setOnCompletionListener call on this view would replace this listener and stop
        // these notices.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The loop runs over a copy, so a callback can add or remove callbacks mid-loop
                // without a ConcurrentModificationException.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
                    callback.onEnded();
                }
                if (allowedCallBackOnComplete && completeCallback != null) {
                    // Cleared before the call, so a callback that starts the next clip and raises
                    // the flag again keeps it raised.
                    allowedCallBackOnComplete = false;
                    completeCallback.onComplete();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not go on to call the completion listener.
                return true;
            }
        });
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    /**
     * Lets the next completion run the completion callback; set when a content clip starts.
     */
    public void allowToRunCallBackOnComplete() {
        allowedCallBackOnComplete = true;
    }

    public boolean isAllowedCallBackOnComplete() {
        return allowedCallBackOnComplete;
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void start() {
        // The player starts before the callbacks receive onPlay, so they see the new state.
        super.start();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
            callback.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
            callback.onPause();
        }
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }
}
