/*
 * Serializable link between a video and one channel: a channel id, a sort key and an int flag.
 * Video.isIgnoreAlreadyWatched counts the flag as set only when it is above zero, so 0 and
 * negative values both read as unset.
 */
package de.dorbevik.gamestv.entities;

import java.io.Serializable;

public class VideoChannel implements Serializable{
    private long sortKey;
    private int ignoreAlreadyWatched;
    private long channelId;

    public VideoChannel(long sortKey, int ignoreAlreadyWatched, long channelId) {
        this.sortKey = sortKey;
        this.ignoreAlreadyWatched = ignoreAlreadyWatched;
        this.channelId = channelId;
    }

    /**
     * Leaves all three fields at 0, so the flag reads as unset and the channel id is 0.
     */
    public VideoChannel() {
    }

    @Override
    public String toString() {
        return "VideoChannel{" +
                "sortKey=" + sortKey +
                ", ignoreAlreadyWatched=" + ignoreAlreadyWatched +
                ", channelId=" + channelId +
                '}';
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public int getIgnoreAlreadyWatched() {
        return ignoreAlreadyWatched;
    }

    public void setIgnoreAlreadyWatched(int ignoreAlreadyWatched) {
        this.ignoreAlreadyWatched = ignoreAlreadyWatched;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }
}
