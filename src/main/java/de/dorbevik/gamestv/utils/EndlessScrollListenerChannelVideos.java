package de.dorbevik.gamestv.utils;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.fragments.FragmentChannelVideos;
import de.dorbevik.gamestv.tasks.ChannelVideosTask;

/**
 * Loads the pages of a channel's playlist, the given videos first.
 */
public class EndlessScrollListenerChannelVideos extends EndlessScrollListener {

    private final Channel channel;
    private final String videosIds;
    private final FragmentChannelVideos fragment;
    private final ProgressBar progressBar;

    public EndlessScrollListenerChannelVideos(int visibleThreshold, Channel channel, String videosIds, FragmentChannelVideos fragment, ProgressBar progressBar) {
        super(visibleThreshold);
        this.channel = channel;
        this.videosIds = videosIds;
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    protected void loadPage(AbsListView view, int page) {
        new ChannelVideosTask(view.getContext(), progressBar, channel, videosIds, fragment, (ListView) view).execute(page);
    }

    /**
     * Loads the pushed videos alone and puts them at the top of the list, where they play.
     */
    public void prependVideosAndWatch(String videosIds, ListView listView) {
        new ChannelVideosTask(listView.getContext(), progressBar, null, videosIds, fragment, listView, true).execute(0);
    }
}
