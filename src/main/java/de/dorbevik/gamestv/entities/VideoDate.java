package de.dorbevik.gamestv.entities;

import java.io.Serializable;

/**
 * A date as the API sends it: the date text and its time zone.
 */
public class VideoDate implements Serializable {

    private String date;
    private String timezone;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
