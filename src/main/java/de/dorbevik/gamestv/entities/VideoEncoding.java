package de.dorbevik.gamestv.entities;

import java.io.Serializable;

/**
 * One encoding of a video: its URL and picture size. SystemUtils picks the URL to play by height.
 */
public class VideoEncoding implements Serializable {

    private long id;
    private String url;
    private int width;
    private int height;
    private long bitrate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }
}
