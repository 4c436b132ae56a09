package de.dorbevik.gamestv.entities;

/**
 * A video that was shown once. Stored as a row of its own; two are equal when their ids match.
 */
public class Watched {

    private long id;

    public Watched() {
    }

    public Watched(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Watched) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }
}
