/*
 * Tests the full-screen player activity when it is opened from the home screen's tutorial strip,
 * from a search result, and with the server unreachable. Each test reaches it the way the app
 * does: a click records the next started intent, open builds the player from that intent and
 * settles its loading, and Host.prepare and Host.complete play the decoder's prepared and ended
 * events. The server is started once for the class, and a test that redirects the proxy restarts
 * it at the end.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.activities.SearchActivity;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    /**
     * Uses the intent that the click recorded, so the calling screen's extras reach the player; it
     * also asserts the target class, so a click that opened another screen fails here.
     */
    private static FullScreenTutorialActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FullScreenTutorialActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenTutorialActivity player = Robolectric.buildActivity(FullScreenTutorialActivity.class, intent).setup().get();
        Host.settle();
        return player;
    }

    private static String title(Activity player) {
        return ((TextView) player.findViewById(R.id.txt_video_title)).getText().toString();
    }

    private static TrackingVideoView video(Activity player) {
        return Host.find(player.getWindow().getDecorView(), TrackingVideoView.class).get(0);
    }

    @Test
    public void tutorialStripPlaysTheTutorialListInALoop() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        home.findViewById(R.id.container_bottom_tutorial).performClick();
        FullScreenTutorialActivity player = open(home);

        assertEquals("Tutorial: Erste Schritte", title(player));
        // The third completion must bring back the first title, so the player loops over the list
        // instead of finishing.
        String[] next = {"Tutorial: Filter einstellen", "Tutorial: Videos bewerten und teilen", "Tutorial: Erste Schritte"};
        for (String name : next) {
            // Each video is prepared before it ends, as it would be on a device.
            Host.prepare(video(player), 95000);
            Host.complete(video(player));
            assertEquals(name, title(player));
        }
        assertFalse(player.isFinishing());
    }

    @Test
    public void searchRowPlaysItsVideoStoresItWatchedAndClosesWhenDone() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = SearchTest.typeAndSearch(search, "Trailer");
        SearchTest.row(list, 2).performClick();
        FullScreenTutorialActivity player = open(search);

        assertEquals("Drachenfeuer III – Trailer", title(player));
        // The video is stored as watched as soon as the player opens, before it is prepared.
        assertTrue(GamesApplication.dbUtils.getAll(Watched.class).contains(new Watched(2)));
        Host.prepare(video(player), 132000);
        assertFalse(player.isFinishing());
        // With a single video, its end finishes the player, unlike the tutorial loop.
        Host.complete(video(player));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFailedTutorialListShowsNoConnection() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so every proxied request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            FullScreenTutorialActivity player = Robolectric.buildActivity(FullScreenTutorialActivity.class).setup().get();
            Host.settle();
            assertEquals(player.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(video(player)).getVideoPath());
        } finally {
            // start() keeps the running server and only resets the proxy port to it, so later
            // tests reach it again.
            StubApiServer.start();
        }
    }
}
