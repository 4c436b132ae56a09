/*
 * Serializable bean for a picture format with an id and a name, filled through its setters; it has
 * no logic of its own.
 */
package de.dorbevik.gamestv.entities;

import java.io.Serializable;

/**
 * The video's picture format, e.g. 16:9.
 */
public class VideoFormat implements Serializable {

    private long id;
    private String name;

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
}
