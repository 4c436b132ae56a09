/*
 * Plain holder that pairs a numeric id with a name, plus three long counters that only the
 * five-argument constructor sets and only toString reads.
 */
package de.dorbevik.gamestv.entities;

public class Fanset {

    private long id;
    private String name;

    /**
     * These three fields have no getters or setters, and the two-argument and no-argument
     * constructors leave them at 0.
     */
    private long hasTags;
    private long hasGenres;
    private long hasPlatforms;

    /**
     * Leaves id at 0 and name null, so callers must fill the object through the setters.
     */
    public Fanset(){
    }

    public Fanset(long id, String name){
        this.id = id;
        this.name = name;
    }

    public Fanset(long id, String name, long hasTags, long hasGenres, long hasPlatforms){
        this.id = id;
        this.name = name;
        this.hasTags = hasTags;
        this.hasGenres = hasGenres;
        this.hasPlatforms = hasPlatforms;
    }

    @Override
    public String toString() {
        return "Fanset{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", hasTags=" + hasTags +
                ", hasGenres=" + hasGenres +
                ", hasPlatforms=" + hasPlatforms +
                '}';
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
}
