/*
 * Exercises the app's storage and shared library code under Robolectric. It covers DBUtils mapping
 * annotated classes to tables, the schema reaching version two, RightList lookups over the
 * server's video data, VideoDAO round trips, watched and voted rows, and the font widgets. Most
 * tests read or write GamesApplication.dbUtils, the database the application holds, and
 * StubApiServer is started once for the class. The video tests parse stubs/api_data.json
 * themselves, so their expected ids, names and heights follow that file.
 */
package de.dorbevik.gamestv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratetra.bratetra.collections.Predicate;
import com.bratetra.bratetra.collections.RightList;
import com.bratetra.bratetra.db.ColumnAutoInc;
import com.bratetra.bratetra.db.ColumnChild;
import com.bratetra.bratetra.db.ColumnDAO;
import com.bratetra.bratetra.db.ColumnIgnore;
import com.bratetra.bratetra.db.ColumnName;
import com.bratetra.bratetra.db.TableName;
import com.bratetra.bratetra.widgets.TypefaceButton;
import com.bratetra.bratetra.widgets.TypefaceCheckbox;
import com.bratetra.bratetra.widgets.TypefaceEditText;
import com.bratetra.bratetra.widgets.TypefaceRadioButton;

import org.codehaus.jackson.type.TypeReference;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import de.dorbevik.gamestv.adapter.VideoAdapter;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.db.DBUtils;
import de.dorbevik.gamestv.entities.Version;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.tasks.VoteTask;
import de.dorbevik.gamestv.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The application instance Robolectric provides; used to open extra databases, inflate adapter
     * rows and build widgets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class, which is why JUnit requires it to be static.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    /**
     * Uses each column annotation once. TableName stores it in Shelf, ColumnAutoInc lets the
     * database fill key, and ColumnName stores name as label. ColumnIgnore keeps note out,
     * ColumnChild loads the Items whose box equals this key, and ColumnDAO stores and reloads the
     * Lid object.
     */
    @TableName("Shelf")
    static class Box {
        @ColumnAutoInc long key;
        @ColumnName("label") String name;
        @ColumnIgnore String note;
        @ColumnChild(foreignKey = "box", parentKey = "key") List<Item> items;
        @ColumnDAO Lid lid;
    }

    /**
     * Child row of Box: box is the foreign key named by ColumnChild, and the test expects it to
     * hold the parent's key after a read.
     */
    static class Item {
        long box;
        String name;
    }

    /**
     * Stored through the ColumnDAO field of Box, with its own auto-increment id.
     */
    static class Lid {
        @ColumnAutoInc long id;
        String colour;
    }

    /**
     * Builds an unsaved Box with one Item per name, in the given order. note is set only so the
     * read can prove it was not stored, and key stays 0 until DBUtils.add fills it.
     */
    private static Box box(String name, String colour, String... items) {
        Box box = new Box();
        box.name = name;
        box.note = "not stored";
        box.lid = new Lid();
        box.lid.colour = colour;
        box.items = new ArrayList<Item>();
        for (String itemName : items) {
            Item item = new Item();
            item.name = itemName;
            box.items.add(item);
        }
        return box;
    }

    @Test
    public void objectsAreStoredAsTheAnnotationsSay() {
        DBUtils db = GamesApplication.dbUtils;
        Box first = box("first", "red", "a", "b");
        Box second = box("second", "blue", "c", "d");
        // The order of the two adds matters: the empty table hands out key 1 to first and key 2 to
        // second.
        db.add(first);
        db.add(second);
        // the database assigns the keys and they are set on the stored objects
        assertEquals(1, first.key);
        assertEquals(2, second.key);

        RightList<Box> boxes = db.getAll(Box.class);
        assertEquals(2, boxes.size());
        // getAll returns rows in insertion order here, so index 1 is the second box.
        Box read = boxes.get(1);
        assertEquals(2, read.key);
        assertEquals("second", read.name);
        // note was skipped on write, so the read object keeps the field's default null.
        assertNull(read.note);
        assertEquals("blue", read.lid.colour);
        assertEquals(2, read.items.size());
        assertEquals("c", read.items.get(0).name);
        assertEquals("d", read.items.get(1).name);
        // Children come back in insertion order, each carrying the parent key 2 in box.
        assertEquals(2, read.items.get(1).box);

        // the renamed table and column, as the callers' SQL sees them
        Cursor cursor = db.getDbHandler().getReadableDatabase()
                .rawQuery("SELECT label FROM Shelf WHERE label = ?", new String[]{"first"});
        // One matching row proves that the table Shelf and the column label exist in SQL itself,
        // not only in the mapper.
        assertEquals(1, cursor.getCount());
        cursor.close();
        // getAllWhere takes a raw SQL condition written with the stored column names, and still
        // loads the children: item a of the first box.
        assertEquals("a", db.getAllWhere("label = 'first'", Box.class).getFirst().items.get(0).name);
        // A condition with no match gives an empty list, not null.
        assertTrue(db.getAllWhere("label = 'third'", Box.class).isEmpty());

        // deleteWhere returns the number of rows removed. After it only the second box remains, so
        // getFirst finds that one.
        assertEquals(1, db.deleteWhere(Box.class, "label = 'first'"));
        assertEquals("second", db.getAll(Box.class).getFirst().name);
    }

    @Test
    public void freshAndUpgradedDatabasesEndAtVersionTwo() {
        // the database of an older install: VideoDAO without isLivestream and impressionURL, no Version
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        // The table has only three columns and there is no Version table, so opening it must add
        // the missing columns and a version row while keeping row 7.
        old.execSQL("CREATE TABLE VideoDAO (id INTEGER, name TEXT, rating TEXT)");
        old.execSQL("INSERT INTO VideoDAO (id, name, rating) VALUES (?, ?, ?)", new Object[]{7, "Old favourite", "4.5"});
        old.close();
        // Opens the same file through the app's helper with 1 as the last argument, yet the checks
        // below expect version 2 afterwards.
        DBUtils upgraded = DBUtils.newInstance(context, "old.db", 1);

        // the app's own database was made fresh when it started
        for (DBUtils db : asList(GamesApplication.dbUtils, upgraded)) {
            // containsAll ignores order and extra columns, so this checks only that these three
            // exist.
            assertTrue(columns(db, "VideoDAO").containsAll(asList("id", "isLivestream", "impressionURL")));
            RightList<Version> versions = db.getAll(Version.class);
            // Exactly one Version row holding 2, both for the fresh and for the upgraded database.
            assertEquals(1, versions.size());
            assertEquals(2, versions.getFirst().getVersion());
        }
        VideoDAO kept = upgraded.getAll(VideoDAO.class).getFirst();
        assertEquals("Old favourite", kept.getName());
        // The migrated row keeps its old name and reads 0 for the new isLivestream column.
        assertEquals(0, kept.getIsLivestream());
        // Closed so the same file can be opened again below.
        upgraded.getDbHandler().close();

        // a later start only reads the version
        DBUtils later = DBUtils.newInstance(context, "old.db", 1);
        // Reopening a database that is already current must not add a second Version row.
        assertEquals(1, later.getAll(Version.class).size());
        later.getDbHandler().close();
    }

    private static List<String> columns(DBUtils db, String table) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = db.getDbHandler().getReadableDatabase().rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /** The videos of the stub server's data, read as the app reads the server's lists. */
    private static RightList<Video> videos() throws Exception {
        // Takes the videos array from the parsed file. The TypeReference makes Jackson build a
        // RightList<Video> rather than a list of maps.
        return SystemUtils.MAPPER.readValue(SystemUtils.MAPPER.readTree(new File("stubs/api_data.json")).get("videos"),
                new TypeReference<RightList<Video>>() {});
    }

    /**
     * Predicate for RightList.findBy that matches one id; id is final so the anonymous class can
     * capture it.
     */
    private static Predicate<Video> id(final long id) {
        return new Predicate<Video>() {
            @Override
            public boolean apply(Video video) {
                return video.getId() == id;
            }
        };
    }

    @Test
    public void rightListReadsAndFinds() throws Exception {
        RightList<Video> videos = videos();
        // The data file lists video 1 first.
        assertEquals(1, videos.getFirst().getId());
        assertEquals("Live: Spieleabend am Freitag", videos.findBy(id(25)).getName());
        assertEquals(1080, videos.findBy(id(25)).getVideoEncodings().get(2).getHeight());
        // findBy gives null when no video matches.
        assertNull(videos.findBy(id(999)));
        // getFirst on an empty RightList gives null instead of throwing.
        assertNull(new RightList<Video>().getFirst());
        // asRightList builds a list equal to a plain List with the same elements in the same
        // order.
        assertEquals(asList(41L, 42L), RightList.asRightList(41L, 42L));
    }

    @Test
    public void favouriteVideosKeepEveryField() throws Exception {
        RightList<Video> videos = videos();
        List<Video> favourites = asList(videos.findBy(id(1)), videos.findBy(id(25)));
        for (Video video : favourites) {
            // Stores each video through the same DAO wrapper used for favourites.
            GamesApplication.dbUtils.add(VideoDAO.newInstance(video));
        }
        for (Video video : favourites) {
            // Looks the row up by raw SQL on its id column and turns it back into a Video.
            Video read = GamesApplication.dbUtils.getAllWhere("id = " + video.getId(), VideoDAO.class).getFirst().getVideo();
            // the channels are not stored; every other field comes back
            video.setVideoChannels(null);
            // Comparing the JSON of both objects checks every field at once, including nested
            // encodings and dates.
            assertEquals(SystemUtils.MAPPER.writeValueAsString(video), SystemUtils.MAPPER.writeValueAsString(read));
        }
        Video live = GamesApplication.dbUtils.getAllWhere("id = 25", VideoDAO.class).getFirst().getVideo();
        assertEquals(1, live.getIsLivestream());
        assertEquals("http://pubapi-service.example/pubapi/impression?videoId=25", live.getImpressionURL());
        assertEquals("Europe/Berlin", live.getCreationDate().getTimezone());
        assertEquals(1080, live.getVideoEncodings().get(2).getHeight());
        // read again with newer figures, it is still the same video, in a set too
        live.setViews(live.getViews() + 1);
        // Video equality and hashing ignore the changed view count, so the two copies of video 25
        // collapse to one set entry.
        assertEquals(1, new HashSet<Video>(asList(live, videos.findBy(id(25)))).size());
    }

    @Test
    public void watchedRowsTintRowsAndChooseTheFirstNotWatched() throws Exception {
        // A mutable copy of the first three videos, since the adapter and the flags below change
        // its items.
        List<Video> list = new ArrayList<Video>(videos().subList(0, 3));
        long first = list.get(0).getId(), second = list.get(1).getId();
        // The second id is added twice, and 999 is in no list. prepareWatchedList must still
        // return one entry per listed video that was watched, in list order.
        for (long id : new long[]{first, second, second, 999}) {
            GamesApplication.dbUtils.add(new Watched(id));
        }
        assertEquals(asList(new Watched(first), new Watched(second)), SystemUtils.prepareWatchedList(list));

        VideoAdapter adapter = new VideoAdapter(context, R.layout.item_video, list);
        // Positions 0 and 1 are watched, so the first unwatched is 2.
        assertEquals(2, adapter.getFirstNotWatchedPosition());
        // Watched and unwatched rows differ only in the title colour the adapter sets.
        assertEquals(context.getResources().getColor(R.color.title_color_watched), nameColour(adapter, 0));
        assertEquals(context.getResources().getColor(R.color.text_primary), nameColour(adapter, 2));
        // a watched video its channel lets be seen again comes first, until it is watched now
        list.get(0).setIgnoreAlreadyWatched(true);
        // With the flag set, position 0 counts as not watched again.
        assertEquals(0, adapter.getFirstNotWatchedPosition());
        // addViewed marks it watched now, so the first unwatched falls back to 2.
        adapter.addViewed(list.get(0));
        assertEquals(2, adapter.getFirstNotWatchedPosition());
    }

    private int nameColour(VideoAdapter adapter, int position) {
        // Builds a row with no recycled view and reads the text colour the adapter gave its title;
        // the FrameLayout only serves as the parent.
        return ((TextView) adapter.getView(position, null, new FrameLayout(context)).findViewById(R.id.txt_name)).getCurrentTextColor();
    }

    @Test
    public void votesAreStoredAndFoundByVideo() {
        // videos with under five ratings before and after, so no other screen shows other stars
        new VoteTask(context, null, 19, 4).execute();
        new VoteTask(context, null, 22, 2).execute();
        // The rows are read only after Host.settle, which both assertions below rely on.
        Host.settle();
        assertEquals(4, GamesApplication.dbUtils.getAllWhere("id = 19", Voted.class).getFirst().getRate());
        assertEquals(2, GamesApplication.dbUtils.getAllWhere("id = 22", Voted.class).getFirst().getRate());
        // A video nobody voted for has no Voted row.
        assertTrue(GamesApplication.dbUtils.getAllWhere("id = 15", Voted.class).isEmpty());
    }

    @Test
    public void typefaceWidgetsSetTheNamedFont() {
        // fontFamily given as a bare name; the widgets are expected to resolve it to
        // fonts/DejaVuSans.ttf in the assets.
        AttributeSet font = Robolectric.buildAttributeSet().addAttribute(android.R.attr.fontFamily, "DejaVuSans").build();
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(android.R.attr.fontFamily, "fonts/DejaVuSans.ttf")
                .addAttribute(android.R.attr.textStyle, "bold").build();
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // serif names a system family rather than an asset file.
        AttributeSet system = Robolectric.buildAttributeSet().addAttribute(android.R.attr.fontFamily, "serif").build();
        // The expected typeface, loaded straight from the same asset.
        Typeface dejaVu = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");

        TextView[] widgets = {new TypefaceButton(context, font), new TypefaceCheckbox(context, font),
                new TypefaceEditText(context, font), new TypefaceRadioButton(context, font)};
        for (TextView widget : widgets) {
            // All four widget types take the same asset typeface from the bare name.
            assertEquals(dejaVu, widget.getTypeface());
        }
        // the file name also names it, and the style of the XML is kept
        assertEquals(Typeface.create(dejaVu, Typeface.BOLD), new TypefaceButton(context, bold).getTypeface());

        // without a font, or with one that is no asset, each keeps the typeface its plain widget has
        for (AttributeSet attrs : asList(none, system)) {
            // Each pair is built from the same attributes, so any difference would come only from
            // the custom widget's font handling.
            assertEquals(new Button(context, attrs).getTypeface(), new TypefaceButton(context, attrs).getTypeface());
            assertEquals(new CheckBox(context, attrs).getTypeface(), new TypefaceCheckbox(context, attrs).getTypeface());
            assertEquals(new EditText(context, attrs).getTypeface(), new TypefaceEditText(context, attrs).getTypeface());
            assertEquals(new RadioButton(context, attrs).getTypeface(), new TypefaceRadioButton(context, attrs).getTypeface());
        }
    }
}
