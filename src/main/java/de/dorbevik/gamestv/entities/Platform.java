/*
 * Fixed set of platforms, each with its own id, a list of further numeric ids and a display name.
 * A static map is built once when the class loads, so that findByValue can turn a stored id back
 * into its constant.
 */
package de.dorbevik.gamestv.entities;

import com.bratetra.bratetra.collections.RightList;

import java.util.HashMap;
import java.util.Map;

public enum Platform {

    PLAY_STATION(1L, RightList.asRightList(41L, 42L, 43L, 44L), "PlayStation"),
    XBOX(2L, RightList.asRightList(64L, 65L, 66L), "Xbox"),
    PC(3L, RightList.asRightList(37L), "PC"),
    WIIU(4L, RightList.asRightList(62L, 63L), "WiiU"),
    MOBILE(5L, RightList.asRightList(10L, 11L, 12L, 13L, 14L, 26L, 27L, 28L, 32L, 36L, 45L, 46L), "Mobile");


    /**
     * This map is declared after the constants and before the static block. Enum constants are
     * created first, then this map, and then the block fills it, so the constructor cannot use it.
     */
    private static final Map<Long, Platform> lookup = new HashMap<Long, Platform>();

    private final long id;
    private final RightList<Long> ids;
    private final String name;

    static {
        for(Platform s : Platform.values())
            lookup.put(s.getId(), s);
    }

    /**
     * Returns null for any id that no constant carries, and also for null; for example, 3L gives
     * PC and 6L gives null.
     */
    public static Platform findByValue(Long value){
        return lookup.get(value);
    }


    /**
     * The ids list is kept as it is passed in, and getIds hands out that same reference.
     */
    private Platform(long id, RightList<Long> ids, String name){
        this.id = id;
        this.ids = ids;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Platform{" +
                "id=" + id +
                ", ids=" + ids +
                ", name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public RightList<Long> getIds() {
        return ids;
    }

    public long getId() {
        return id;
    }
}
