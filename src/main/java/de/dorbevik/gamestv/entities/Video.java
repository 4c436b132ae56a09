/*
 * Serializable video record that holds metadata, four dates, encodings, a format and the channels
 * the video belongs to. It also holds three viewing-state fields that the full constructor,
 * toString and equals leave out. Identity is the id alone, so equals and the matching hashCode
 * treat two records with the same id as one, whatever else differs. isIgnoreAlreadyWatched
 * combines a local flag with per-channel flags from videoChannels, looked up by the stored
 * channelId. VideoDAO converts to and from a flat string form.
 */
package de.dorbevik.gamestv.entities;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.utils.SystemUtils;

import java.io.Serializable;

public class Video implements Serializable{

    private long id;
    private String name;
    private String description;

    private String imageURL;
    private long runtime;
    private long views;
    /**
     * Kept as a double here, while VideoDAO carries it as a string.
     */
    private double rating;
    private long numRatings;
    /**
     * VideoDAO stores each of these four dates as a string written by SystemUtils.MAPPER and
     * parses them back in this order.
     */
    private VideoDate creationDate;
    private VideoDate publicationDate;
    private VideoDate publicationDateGTV24;
    private VideoDate lastUpdate;
    private String status;
    private String productionType;
    private RightList<VideoEncoding> videoEncodings;
    private VideoFormat videoFormat;
    private int isLivestream;
    private String impressionURL;

    /**
     * May be null; isIgnoreAlreadyWatched checks for null before it iterates.
     */
    private RightList<VideoChannel> videoChannels;

    public Video() {
    }

    /**
     * Sets every listed field but not ignoreAlreadyWatched, isNowWatched or channelId, which stay
     * false, false and 0 until their setters run.
     */
    public Video(long id, String name, String description, String imageURL, long runtime, long views, double rating, long numRatings, VideoDate creationDate, VideoDate publicationDate, VideoDate publicationDateGTV24, VideoDate lastUpdate, String status, String productionType, RightList<VideoEncoding> videoEncodings, VideoFormat videoFormat, int isLivestream, String impressionURL, RightList<VideoChannel> videoChannels) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageURL = imageURL;
        this.runtime = runtime;
        this.views = views;
        this.rating = rating;
        this.numRatings = numRatings;
        this.creationDate = creationDate;
        this.publicationDate = publicationDate;
        this.publicationDateGTV24 = publicationDateGTV24;
        this.lastUpdate = lastUpdate;
        this.status = status;
        this.productionType = productionType;
        this.videoEncodings = videoEncodings;
        this.videoFormat = videoFormat;
        this.isLivestream = isLivestream;
        this.impressionURL = impressionURL;
        this.videoChannels = videoChannels;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", runtime=" + runtime +
                ", views=" + views +
                ", rating=" + rating +
                ", numRatings=" + numRatings +
                ", creationDate=" + creationDate +
                ", publicationDate=" + publicationDate +
                ", publicationDateGTV24=" + publicationDateGTV24 +
                ", lastUpdate=" + lastUpdate +
                ", status='" + status + '\'' +
                ", productionType='" + productionType + '\'' +
                ", videoEncodings=" + videoEncodings +
                ", videoFormat=" + videoFormat +
                ", isLivestream=" + isLivestream +
                ", impressionURL='" + impressionURL + '\'' +
                ", videoChannels=" + videoChannels +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so an instance of a subclass never equals
        // a plain Video, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Video video = (Video) o;

        // Only id is compared; name, rating, dates and channels are ignored, and the id-only
        // hashCode below depends on this.
        if (id != video.id) return false;

        return true;
    }

    /**
     * Hashes the id alone, as equals compares the id alone.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getNumRatings() {
        return numRatings;
    }

    public void setNumRatings(long numRatings) {
        this.numRatings = numRatings;
    }

    public VideoDate getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(VideoDate creationDate) {
        this.creationDate = creationDate;
    }

    public VideoDate getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(VideoDate publicationDate) {
        this.publicationDate = publicationDate;
    }

    public VideoDate getPublicationDateGTV24() {
        return publicationDateGTV24;
    }

    public void setPublicationDateGTV24(VideoDate publicationDateGTV24) {
        this.publicationDateGTV24 = publicationDateGTV24;
    }

    public VideoDate getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(VideoDate lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductionType() {
        return productionType;
    }

    public void setProductionType(String productionType) {
        this.productionType = productionType;
    }

    public RightList<VideoEncoding> getVideoEncodings() {
        return videoEncodings;
    }

    public void setVideoEncodings(RightList<VideoEncoding> videoEncodings) {
        this.videoEncodings = videoEncodings;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    public int getIsLivestream() {
        return isLivestream;
    }

    public void setIsLivestream(int isLivestream) {
        this.isLivestream = isLivestream;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public void setImpressionURL(String impressionURL) {
        this.impressionURL = impressionURL;
    }

    public RightList<VideoChannel> getVideoChannels() {
        return videoChannels;
    }

    public void setVideoChannels(RightList<VideoChannel> videoChannels) {
        this.videoChannels = videoChannels;
    }

    /**
     * None of these three fields is in the constructor, toString or equals, and VideoDAO copies
     * none of them, so a round trip through it resets them.
     */
    private boolean ignoreAlreadyWatched;
    private boolean isNowWatched;
    private long channelId;

    /**
     * Scans videoChannels for an entry with this channel id whose flag is above zero. A null or
     * empty list gives false, and among duplicate entries any positive one wins. For example,
     * entries (channel 7, flag 0) and (channel 7, flag 1) give true for 7 and false for 3.
     */
    public boolean isIgnoreAlreadyWatched(long channelId) {
        if(getVideoChannels() != null){
            for(VideoChannel videoChannel : getVideoChannels()){
                if(videoChannel.getChannelId() == channelId && videoChannel.getIgnoreAlreadyWatched() > 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the local flag is set; otherwise it falls back to the channel lookup with the
     * stored channelId, which is 0 until setChannelId runs.
     */
    public boolean isIgnoreAlreadyWatched() {
        return ignoreAlreadyWatched || isIgnoreAlreadyWatched(getChannelId());
    }

    public void setIgnoreAlreadyWatched(boolean ignoreAlreadyWatched) {
        this.ignoreAlreadyWatched = ignoreAlreadyWatched;
    }

    public boolean isNowWatched() {
        return isNowWatched;
    }

    public void setIsNowWatched(boolean isWatched) {
        isNowWatched = isWatched;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Narrows runtime to int with a plain cast, then passes it to
     * SystemUtils.getFriendlyTimeFromSeconds, which does the formatting.
     */
    public String getRuntimeFormat(){
        return SystemUtils.getFriendlyTimeFromSeconds((int)getRuntime());
    }
}
