/*
 * Connects the endless-scroll base to My channel. Each page the base asks for starts a
 * MainChannelVideosTask with that list, the page number and the fragment, showing the given
 * progress bar.
 */
package de.dorbevik.gamestv.utils;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.dorbevik.gamestv.fragments.FragmentMainChannelVideos;
import de.dorbevik.gamestv.tasks.MainChannelVideosTask;

/**
 * Loads the pages of My channel's playlist.
 */
public class EndlessScrollListenerMainChannel extends EndlessScrollListener {

    private final FragmentMainChannelVideos fragment;
    private final ProgressBar progressBar;

    public EndlessScrollListenerMainChannel(int visibleThreshold, FragmentMainChannelVideos fragment, ProgressBar progressBar) {
        super(visibleThreshold);
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    protected void loadPage(AbsListView view, int page) {
        // The listener must be attached to a ListView, or this cast throws ClassCastException.
        new MainChannelVideosTask(view.getContext(), progressBar, (ListView) view, fragment).execute(page);
    }
}
