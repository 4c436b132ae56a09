/*
 * Replaces MediaController's stock controls with a custom layout of play and pause buttons, a seek
 * bar and two time labels, and shows or hides a separate title view together with the controls.
 * AdPlayer reads the seek bar and labels through the getters to show progress and duration, so
 * they are null until the controller is anchored.
 */
package de.dorbevik.gamestv.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dorbevik.gamestv.R;

public class CustomMediaControl extends MediaController {
    private TrackingVideoView video;
    private View videoTitle;
    /**
     * Display time in milliseconds used by show().
     */
    private final int TIME_TO_SHOW_CONTROLLER = 10000;
    private SeekBar progressBar;
    private TextView watchedTime;
    private TextView notWatchedTime;

    public CustomMediaControl(Context context, TrackingVideoView video, View videoTitle) {
        super(context);
        this.video = video;
        this.videoTitle = videoTitle;
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public TextView getWatchedTime() {
        return watchedTime;
    }

    public TextView getNotWatchedTime() {
        return notWatchedTime;
    }

    /**
     * Called when the controller is attached to a view. The stock children built by super are
     * removed and the custom layout is inflated, creating the views the getters return.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        removeAllViews();

        final View v = inflate(getContext(), R.layout.custom_player_control, null);
        final ImageButton play = (ImageButton) v.findViewById(R.id.btn_play);
        final ImageButton pause = (ImageButton) v.findViewById(R.id.btn_pause);

        watchedTime = (TextView) v.findViewById(R.id.txt_watched);
        notWatchedTime = (TextView) v.findViewById(R.id.txt_not_watched);

        progressBar = (SeekBar) v.findViewById(R.id.bar_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the progress updates AdPlayer makes every second do not
                // move playback.
                if (fromUser)
                    video.seekTo(progress);

            }
        });

        play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                video.start();
                // The buttons swap visibility so only the action that applies is shown.
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);

            }
        });
        pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                video.pause();
                play.setVisibility(View.VISIBLE);
                pause.setVisibility(View.GONE);

            }
        });


        addView(v);
    }

    @Override
    public void show() {
        super.show();
        videoTitle.setVisibility(View.VISIBLE);
        // super.show() starts the default timeout, and calling show with 10000 ms afterwards
        // reschedules the hide to 10 seconds.
        show(TIME_TO_SHOW_CONTROLLER);
    }

    @Override
    public void hide() {
        // The title hides with the controls, whether they are hidden by timeout or directly.
        super.hide();
        videoTitle.setVisibility(View.GONE);
    }
}
