/*
 * Robolectric tests for the video search screen: typing starts a search after a delay, the
 * keyboard's search action starts one at once, and the cross clears the text. Each search is
 * detected by the list getting a new adapter object. The results page in as the list nears its
 * end. Each result row shows its video, its rating and its watched state, and has favourite and
 * share buttons, including when a row view is reused for another video.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.activities.SearchActivity;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Started once for the whole class, before the first test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    /** Idles the main looper until the list gets another adapter (a search ran), for at most ten seconds. */
    static void awaitNewAdapter(ListView list, ListAdapter before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotSame(before, list.getAdapter());
    }

    /** Types text and waits for the search the typing delay starts and for its first page. */
    static ListView typeAndSearch(SearchActivity activity, String text) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list);
        // Taken before the text changes, so a change is detected even when the list had no adapter
        // yet (null).
        ListAdapter before = list.getAdapter();
        ((EditText) activity.findViewById(R.id.edt_search)).setText(text);
        awaitNewAdapter(list, before);
        Host.settle();
        return list;
    }

    /** The row that shows the video with this id, scrolled into view. */
    static View row(ListView list, long videoId) {
        // Linear scan of the adapter; setSelection scrolls the row into view and Host.settle lets
        // that finish.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Video) list.getAdapter().getItem(i)).getId() == videoId) {
                list.setSelection(i);
                Host.settle();
                // A ListView holds children only for visible rows, so the child index is the
                // adapter position minus the first visible position.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for video " + videoId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Name and description are joined and lowercased, so the word must be given in lowercase; the
     * name is the failure message.
     */
    private static void assertAllMatch(ListView list, String word) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Video video = (Video) list.getAdapter().getItem(i);
            assertTrue(video.getName(), (video.getName() + video.getDescription()).toLowerCase().contains(word));
        }
    }

    @Test
    public void typingSearchesAfterTheDelayAndLoadsTheNextPageNearTheEnd() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        home.findViewById(R.id.img_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edt = search.findViewById(R.id.edt_search);
        ListView list = search.findViewById(R.id.list);

        // Three separate text changes, as when typing key by key.
        edt.append("u");
        edt.append("n");
        edt.append("d");
        // The cross shows as soon as there is text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_cross).getVisibility());
        // nothing is searched before the typing delay has passed
        assertNull(list.getAdapter());
        awaitNewAdapter(list, null);
        Host.settle();

        // 15 videos match "und": the first page holds 10, the next comes as the list nears its end
        assertEquals(10, list.getAdapter().getCount());
        // Selecting index 9, the last row of the first page, brings the list to its end and loads
        // the next page: 10 plus 5 gives 15.
        list.setSelection(9);
        Host.settle();
        assertEquals(15, list.getAdapter().getCount());
        assertAllMatch(list, "und");
        assertEquals("Tutorial: Videos bewerten und teilen", ((Video) list.getAdapter().getItem(14)).getName());
    }

    @Test
    public void searchActionSearchesAtOnceAndClearingSchedulesNothing() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edt = search.findViewById(R.id.edt_search);
        ListView list = search.findViewById(R.id.list);
        View cross = search.findViewById(R.id.txt_cross);

        // a search without results: an empty list
        edt.setText("zzzz");
        // The cross is clicked while this search is pending; after Host.settle its empty result
        // has still replaced the adapter, so the count is 0.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        cross.performClick();
        Host.settle();
        assertEquals(0, list.getAdapter().getCount());

        // the action searches at once; the cross clears the text and hides
        edt.setText("Trailer");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(list.getAdapter());
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        assertEquals("", edt.getText().toString());
        assertEquals(View.GONE, cross.getVisibility());
        Host.settle();
        // Five videos match "Trailer", so the cross click did not cancel the search that had
        // already started.
        assertEquals(5, list.getAdapter().getCount());
        assertAllMatch(list, "trailer");

        // clearing cancels the search the typing had scheduled and schedules none
        edt.append("zzzz");
        cross.performClick();
        // Gives any scheduled search 1.5 seconds of wall-clock time to run; the count still being
        // 5 shows that no search replaced the Trailer results.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(5, list.getAdapter().getCount());

        // Cancel closes the screen.
        search.findViewById(R.id.txt_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void resultRowsShowTheVideoAndStoreFavouritesAndShare() throws Exception {
        // Video 2 is marked watched before the screen opens, so its title takes the watched color
        // (checked below).
        GamesApplication.dbUtils.add(new Watched(2));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = typeAndSearch(search, "Trailer");

        View kaiserreich = row(list, 14);
        Video video = (Video) list.getAdapter().getItem(list.getPositionForView(kaiserreich));
        assertEquals("Kaiserreich 1871 – Trailer", text(kaiserreich, R.id.txt_name));
        assertEquals("Der Ankündigungs-Trailer zum Strategiespiel.", text(kaiserreich, R.id.txt_description));
        assertEquals(String.valueOf(video.getViews()), text(kaiserreich, R.id.txt_views));
        assertEquals("01:58", text(kaiserreich, R.id.txt_time));
        // the image in the image_quality size
        View fresh = list.getAdapter().getView(list.getPositionForView(kaiserreich), null, list);
        assertTrue(SystemUtils.IMAGELOADER.getLoadingUriForView((ImageView) fresh.findViewById(R.id.img_video))
                .startsWith("http://services.videoportal.example/images/medium/video_14.png"));
        // one rating only: no stars
        assertEquals(0f, ((RatingBar) kaiserreich.findViewById(R.id.ratingbar)).getRating(), 0f);
        int watchedColor = search.getResources().getColor(R.color.title_color_watched);
        // Video 14 is not watched, so its title is not in the watched color.
        assertNotEquals(watchedColor, ((TextView) kaiserreich.findViewById(R.id.txt_name)).getCurrentTextColor());

        // the favourite toggle stores and deletes the video
        kaiserreich.findViewById(R.id.btn_fav).performClick();
        // Counts the stored rows with id 14: one after the first click, none after the second.
        assertEquals(1, GamesApplication.dbUtils.getAllWhere("id = 14", VideoDAO.class).size());
        kaiserreich.findViewById(R.id.btn_fav).performClick();
        assertEquals(0, GamesApplication.dbUtils.getAllWhere("id = 14", VideoDAO.class).size());

        // ten ratings of 47 points in all: 4.7 stars
        View schattenklinge = row(list, 9);
        assertEquals(4.7f, ((RatingBar) schattenklinge.findViewById(R.id.ratingbar)).getRating(), 0.01f);
        // Video 2, stored as watched at the start, shows the watched color.
        assertEquals(watchedColor, ((TextView) row(list, 2).findViewById(R.id.txt_name)).getCurrentTextColor());

        // The row is fetched again because row(list, 2) scrolled the list, and the view held
        // before may now show another video.
        schattenklinge = row(list, 9);
        schattenklinge.findViewById(R.id.btn_share).performClick();
        Host.settle();
        // The share button opens the dialog under the tag "Share", holding video 9.
        ShareDialog share = (ShareDialog) search.getSupportFragmentManager().findFragmentByTag("Share");
        assertEquals(9, share.getVideo().getId());
    }

    @Test
    public void aReusedRowShowsItsOwnVideoAndStoresTheFavouriteOnce() throws Exception {
        // Video 9 is watched, so its row starts in the watched colors.
        GamesApplication.dbUtils.add(new Watched(9));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = typeAndSearch(search, "Trailer");
        // Makes 14 a stored favourite before its row is bound again.
        row(list, 14).findViewById(R.id.btn_fav).performClick();

        // the row of the watched video 9 with its 4.7 stars is reused for the favourite 14, rated once
        View reused = list.getAdapter().getView(list.getPositionForView(row(list, 9)), null, list);
        // Passing the row of 9 as convertView makes the adapter rebind that view for 14.
        reused = list.getAdapter().getView(list.getPositionForView(row(list, 14)), reused, list);
        // Binding the favourite again does not store a second row.
        assertEquals(1, GamesApplication.dbUtils.getAllWhere("id = 14", VideoDAO.class).size());
        // Title and description are reset from the watched colors to the normal ones, and the 4.7
        // rating is cleared to 0 for a video rated once.
        assertEquals(search.getResources().getColor(R.color.text_primary), ((TextView) reused.findViewById(R.id.txt_name)).getCurrentTextColor());
        assertEquals(search.getResources().getColor(R.color.text_secondary), ((TextView) reused.findViewById(R.id.txt_description)).getCurrentTextColor());
        assertEquals(0f, ((RatingBar) reused.findViewById(R.id.ratingbar)).getRating(), 0f);
    }
}
