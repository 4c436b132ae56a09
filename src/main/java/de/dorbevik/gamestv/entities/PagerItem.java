package de.dorbevik.gamestv.entities;

/**
 * One half of a home-screen pager page: a channel id and its icon.
 */
public class PagerItem {

    private long id;
    private String imageUrl;

    public PagerItem(long id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
