package de.dorbevik.gamestv.utils;

import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Loads the next page of a list as it nears its end, and keeps the arrow to the playing row in
 * step with the scrolling. A page that adds no rows ends the loading.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = false;
    private int playedPosition = -1;
    private ImageView imgArrow;

    protected EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Starts the task that loads page (0-based) into the list.
     */
    protected abstract void loadPage(AbsListView view, int page);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            loading = true;
            loadPage(view, currentPage);
        }
        checkArrowVisibility(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setImgArrow(ImageView imgArrow) {
        this.imgArrow = imgArrow;
    }

    public void setPlayedPosition(int playedPosition) {
        this.playedPosition = playedPosition;
    }

    public void checkArrowVisibility(int firstVisible) {
        ScrollHelper.checkArrowVisibility(firstVisible, playedPosition, imgArrow);
    }
}
