package de.dorbevik.gamestv.entities;

/**
 * The database version row that DBUtils' migration writes.
 */
public class Version {

    private int version;

    public int getVersion() {
        return version;
    }
}
