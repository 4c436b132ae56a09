/*
 * Plain serializable bean for one channel. The JSON mapper fills it through the no-argument
 * constructor and the setters, or the full constructor builds it at once. Being Serializable lets
 * it be put into Intents and Bundles. The class itself never compares or filters on its sort keys
 * or visibility flags; it only holds them.
 */
package de.dorbevik.gamestv.entities;

import java.io.Serializable;

/**
 * A channel as the API sends it. Flags and sort keys decide where it shows: on the home-screen
 * pager, on the channel list, or both.
 */
public class Channel implements Serializable {

    private long id;
    /**
     * Ordering key for the channel list. It is kept apart from homescreenSortKey, so a channel can
     * sit at different places on the two screens.
     */
    private long sortKey;
    private String name;
    private String description;
    private String imageURL;
    /**
     * A second image URL kept beside imageURL. This class does not decide which screen uses which.
     */
    private String imageBackgroundURL;
    private long homescreenSortKey;
    /**
     * Icon URL kept apart from imageURL, so the pager icon can differ from the list image.
     */
    private String homescreenIconURL;
    /**
     * This flag and visibleOnHomescreen are independent, so a channel can appear on both screens,
     * on one, or on neither.
     */
    private boolean visibleOnChannelList;
    private boolean visibleOnHomescreen;
    /**
     * Kept as the API's date text and time zone; it is not parsed into a time value here.
     */
    private VideoDate lastUpdate;

    /**
     * JSON mapping needs this constructor: it creates the object empty and then fills it through
     * the setters.
     */
    public Channel() {
    }

    /**
     * Arguments must follow the field order exactly. sortKey and homescreenSortKey share a type,
     * as do the two booleans, so swapping either pair still compiles.
     */
    public Channel(long id, long sortKey, String name, String description, String imageURL, String imageBackgroundURL, long homescreenSortKey, String homescreenIconURL, boolean visibleOnChannelList, boolean visibleOnHomescreen, VideoDate lastUpdate) {
        this.id = id;
        this.sortKey = sortKey;
        this.name = name;
        this.description = description;
        this.imageURL = imageURL;
        this.imageBackgroundURL = imageBackgroundURL;
        this.homescreenSortKey = homescreenSortKey;
        this.homescreenIconURL = homescreenIconURL;
        this.visibleOnChannelList = visibleOnChannelList;
        this.visibleOnHomescreen = visibleOnHomescreen;
        this.lastUpdate = lastUpdate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageBackgroundURL() {
        return imageBackgroundURL;
    }

    public void setImageBackgroundURL(String imageBackgroundURL) {
        this.imageBackgroundURL = imageBackgroundURL;
    }

    public long getHomescreenSortKey() {
        return homescreenSortKey;
    }

    public void setHomescreenSortKey(long homescreenSortKey) {
        this.homescreenSortKey = homescreenSortKey;
    }

    public String getHomescreenIconURL() {
        return homescreenIconURL;
    }

    public void setHomescreenIconURL(String homescreenIconURL) {
        this.homescreenIconURL = homescreenIconURL;
    }

    public boolean isVisibleOnChannelList() {
        return visibleOnChannelList;
    }

    public void setVisibleOnChannelList(boolean visibleOnChannelList) {
        this.visibleOnChannelList = visibleOnChannelList;
    }

    public boolean isVisibleOnHomescreen() {
        return visibleOnHomescreen;
    }

    public void setVisibleOnHomescreen(boolean visibleOnHomescreen) {
        this.visibleOnHomescreen = visibleOnHomescreen;
    }

    public VideoDate getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(VideoDate lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
