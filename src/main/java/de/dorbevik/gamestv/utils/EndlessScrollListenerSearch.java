/*
 * Connects the endless-scroll base to one search. The text is fixed at construction, so a new
 * search needs a new listener, which also starts paging again at page 0.
 */
package de.dorbevik.gamestv.utils;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.dorbevik.gamestv.tasks.SearchTask;

/**
 * Loads the pages of one search's results.
 */
public class EndlessScrollListenerSearch extends EndlessScrollListener {

    private final ProgressBar progressBar;
    private final String searchText;

    public EndlessScrollListenerSearch(int visibleThreshold, ProgressBar progressBar, String searchText) {
        super(visibleThreshold);
        this.progressBar = progressBar;
        this.searchText = searchText;
    }

    @Override
    protected void loadPage(AbsListView view, int page) {
        // Each page request runs a SearchTask with the page number as its only parameter.
        new SearchTask(view.getContext(), progressBar, (ListView) view, searchText).execute(page);
    }
}
