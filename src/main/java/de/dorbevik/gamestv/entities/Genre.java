package de.dorbevik.gamestv.entities;

/**
 * Genre with an id and a display name.
 */
public class Genre {

    private long id;
    private String name;

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
