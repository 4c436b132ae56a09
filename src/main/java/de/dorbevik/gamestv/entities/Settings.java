/*
 * Serializable bundle of viewing preferences: HD and full-HD modes, a length choice, a fanset id,
 * genre and platform id lists, and an autoplay mode. The Context constructor seeds defaults, and
 * each setter replaces its value wholesale.
 */
package de.dorbevik.gamestv.entities;

import android.content.Context;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;

import java.io.Serializable;

public class Settings implements Serializable {
    private static final String TAG = Settings.class.getSimpleName();

    private EmunHD hd;
    private EmunFullHD fullHD;

    private EnumLength length;

    private long fansetID;
    private RightList<Long> genreIDs;
    private RightList<Long> platformIDs;
    private EnumAutoplay autoplay;

    /**
     * Leaves every reference field null and fansetID at 0, so callers must set the lists before
     * they read them.
     */
    public Settings() {
    }

    public Settings(Context context) {
        // Reads the boolean resource is_tablet: tablets get WIFI_ONLY and all other devices get
        // NEVER.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            hd = EmunHD.WIFI_ONLY;
        } else {
            hd = EmunHD.NEVER;
        }
        // Here length stays null and fansetID stays 0; only the two id lists start out empty
        // rather than null.
        autoplay = EnumAutoplay.ALWAYS;
        fullHD = EmunFullHD.NEVER;
        genreIDs = new RightList<>();
        platformIDs = new RightList<>();
    }

    public EmunHD getHd() {
        return hd;
    }

    public void setHd(EmunHD hd) {
        this.hd = hd;
    }

    public EmunFullHD getFullHD() {
        return fullHD;
    }

    public void setFullHD(EmunFullHD fullHD) {
        this.fullHD = fullHD;
    }


    public EnumLength getLength() {
        return length;
    }

    public void setLength(EnumLength length) {
        this.length = length;
    }

    public long getFansetID() {
        return fansetID;
    }

    public void setFansetID(long fansetID) {
        this.fansetID = fansetID;
    }

    public RightList<Long> getGenreIDs() {
        return genreIDs;
    }

    public void setGenreIDs(RightList<Long> genreIDs) {
        this.genreIDs = genreIDs;
    }

    public RightList<Long> getPlatformIDs() {
        return platformIDs;
    }

    public void setPlatformIDs(RightList<Long> platformIDs) {
        this.platformIDs = platformIDs;
    }

    public EnumAutoplay getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(EnumAutoplay autoplay) {
        this.autoplay = autoplay;
    }
}
