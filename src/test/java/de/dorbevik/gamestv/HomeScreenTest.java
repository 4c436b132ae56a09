/*
 * Tests the home screen against the server that is started once for the class: the channel pager,
 * the featured video and the order in which videos play, autoplay, the favourite toggle, the
 * navigation buttons and orientation, and the share dialog. Each test builds MainActivity with
 * setup() and then calls Host.settle, so that background loads and the results they post are done
 * before it asserts. Host.complete reports a video's end in place of the decoder. reset empties
 * the static channel list before every test.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.bratetra.collections.RightList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.activities.SearchActivity;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The titles of the first two videos the home screen shows; the expectations below hold only
     * for the server's current data.
     */
    private static final String FIRST = "Schattenklinge – Trailer";
    private static final String SECOND = "Drachenfeuer III – Trailer";

    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    @Before
    public void reset() {
        // CHANNELS is static, so without this reset the channels loaded by one test would count in
        // the next test's size and emptiness checks.
        SystemUtils.CHANNELS = new RightList<>();
    }

    @Test
    public void homeScreenIsFilledFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // four channels are on the home screen, two a page
        assertEquals(2, pager.getAdapter().getCount());
        // the most viewed video comes first
        assertEquals("Schattenklinge – Trailer", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void channelPagerShowsHomeChannelsInSortOrderAndOpensThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        // Seven channels load in all, although only four of them appear in the pager.
        assertEquals(7, SystemUtils.CHANNELS.size());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        final List<ImageView> icons = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        // Reads the tags and icons of the attached pages; with two pages and the first one
        // current, both are attached.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ids.add(page.findViewById(R.id.container_top).getTag());
            ids.add(page.findViewById(R.id.container_bottom).getTag());
            icons.add((ImageView) page.findViewById(R.id.img_top));
            icons.add((ImageView) page.findViewById(R.id.img_bottom));
        }
        // visible on the home screen: 2, 4, 3, 1 by home-screen sort key; 5, 6 and 9 are not
        assertEquals(Arrays.<Object>asList(2L, 4L, 3L, 1L), ids);
        // Icons arrive on the image loader's own threads, so a single settle may not be enough;
        // idleUntil keeps settling until all four have a drawable.
        idleUntil(() -> icons.stream().allMatch(icon -> icon.getDrawable() != null));

        View left = activity.findViewById(R.id.img_left);
        View right = activity.findViewById(R.id.img_right);
        // An arrow shows only where there is a page to move to: on the first page only the right
        // arrow is visible, and on the last page only the left.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // No idle follows, so the arrows must update within setCurrentItem itself.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        // The second page's bottom half holds channel 1, the fourth id above, and its click passes
        // that id as the channel_id extra.
        pager.getChildAt(1).findViewById(R.id.container_bottom).performClick();
        Intent intent = started(activity);
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is only the default for a missing extra, so a missing channel_id fails here.
        assertEquals(1, intent.getIntExtra("channel_id", -1));
    }

    @Test
    public void unreachableServerShowsNoConnectionAndNothingToShare() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Every request now goes to a port with nothing listening.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle();

            assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
            // After the failed load no adapter is set and the channel list stays empty.
            assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
            assertTrue(SystemUtils.CHANNELS.isEmpty());
            assertEquals("", text(activity, R.id.txt_title));
            // no video shown: sharing does nothing
            activity.findViewById(R.id.btn_share).performClick();
            // Runs the work the click posted, so a dialog committed later on the looper would
            // still be caught by the check below.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
        } finally {
            // Restores the proxy to the running server for the tests that follow.
            StubApiServer.start();
        }
    }

    @Test
    public void finishedVideosLoadTheNextSkippingWatchedOnesAndWrap() {
        // watched in an earlier run: 10 and 1 stay watched, channel 1 lets 2 be seen again
        for (long id : new long[] {10, 1, 2}) {
            // These rows are stored before the activity is built, so the first load already sees
            // them.
            GamesApplication.dbUtils.add(new Watched(id));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        TrackingVideoView video = Host.find(activity.getWindow().getDecorView(), TrackingVideoView.class).get(0);

        assertEquals(FIRST, text(activity, R.id.txt_title));
        // Only a lower bound is checked, so a larger count from the server still passes.
        assertTrue(Long.parseLong(text(activity, R.id.txt_views)) >= 30110);
        assertEquals("02:30", text(activity, R.id.txt_duration));
        // autoplay ALWAYS (the default): requested from the player at once, in the low quality
        assertEquals("http://vcdn.cdn-a.example/ct/video_9_360.mp4", shadowOf(video).getVideoPath());
        assertEquals(View.GONE, activity.findViewById(R.id.img_autoplay).getVisibility());

        // Eight completions walk through the seven other videos and then wrap to FIRST; each entry
        // pairs the title with its formatted duration.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Host.complete(video);
            shown.add(text(activity, R.id.txt_title) + " " + text(activity, R.id.txt_duration));
        }
        assertEquals(Arrays.asList(SECOND + " 02:12", "Live: Spieleabend am Freitag 40:00",
                "Himmelsstürmer – Trailer 01:30", "Nordlicht Rally – Trailer 01:35", "News: Messe-Rückblick 12:00",
                "Kaiserreich 1871 – Trailer 01:58", "Taschenmonster Go-Kart – Test 07:00", FIRST + " 02:30"), shown);
        // After the wrap the view asks for FIRST's low-quality file again, the same path it had at
        // start.
        assertEquals("http://vcdn.cdn-a.example/ct/video_9_360.mp4", shadowOf(video).getVideoPath());
        // containsAll checks only these four ids, so additional watched rows still pass.
        assertTrue(GamesApplication.dbUtils.getAll(Watched.class).containsAll(
                Arrays.asList(new Watched(9), new Watched(25), new Watched(21), new Watched(11))));
    }

    @Test
    public void withoutAutoplayThePlayImageStartsTheVideo() {
        // Set before the activity is built, so the first video waits for the play image.
        SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.NEVER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        TrackingVideoView video = Host.find(activity.getWindow().getDecorView(), TrackingVideoView.class).get(0);

        assertEquals(FIRST, text(activity, R.id.txt_title));
        View play = activity.findViewById(R.id.img_autoplay);
        assertEquals(View.VISIBLE, play.getVisibility());
        // No path is set before the click, so the decoder has nothing to open.
        assertNull(shadowOf(video).getVideoPath());
        play.performClick();
        // Lets the click's work run before the path is checked.
        Host.settle();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals("http://vcdn.cdn-a.example/ct/video_9_360.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void favouriteToggleStoresAndDeletesAndFollowsTheDatabase() {
        storeFavourite(9); // from an earlier run
        // The controller is kept so the test can drive pause, stop, start and resume later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.settle();
        TrackingVideoView video = Host.find(activity.getWindow().getDecorView(), TrackingVideoView.class).get(0);
        CompoundButton fav = (CompoundButton) activity.findViewById(R.id.btn_fav);

        // The toggle follows the database from the start: video 9 was stored before the activity
        // was built.
        assertTrue(fav.isChecked());
        assertEquals(Arrays.asList(9L), favourites());
        Host.complete(video);
        assertEquals(SECOND, text(activity, R.id.txt_title));
        // Moving to SECOND, id 2, which is not stored, clears the toggle.
        assertFalse(fav.isChecked());
        fav.performClick();
        // A click stores the current video, and getAll lists it after 9; a second click deletes it
        // again.
        assertEquals(Arrays.asList(9L, 2L), favourites());
        fav.performClick();
        assertEquals(Arrays.asList(9L), favourites());

        // another screen stores video 2 while this one is away
        controller.pause().stop();
        storeFavourite(2);
        // Resuming must reread the database, since the row stored while away checks the toggle
        // without any click.
        controller.start().resume();
        assertTrue(fav.isChecked());
        assertEquals(Arrays.asList(9L, 2L), favourites());
    }

    @Test
    public void buttonsOpenTheirScreensAndLandscapeHidesTheBars() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.settle();

        // The search and channel icons sit in the action bar's custom view, not in the activity
        // layout, so they are looked up there.
        View bar = activity.getActionBar().getCustomView();
        bar.findViewById(R.id.img_search).performClick();
        assertEquals(SearchActivity.class.getName(), started(activity).getComponent().getClassName());
        bar.findViewById(R.id.img_channels).performClick();
        Intent channels = started(activity);
        assertEquals(TabsActivity.class.getName(), channels.getComponent().getClassName());
        // The channel button opens the tabs screen with no channel_id, while the highlight image
        // below passes channel 1.
        assertFalse(channels.hasExtra("channel_id"));
        activity.findViewById(R.id.img_highlight).performClick();
        Intent highlight = started(activity);
        assertEquals(TabsActivity.class.getName(), highlight.getComponent().getClassName());
        assertEquals(1, highlight.getIntExtra("channel_id", -1));
        activity.findViewById(R.id.container_bottom_tutorial).performClick();
        assertEquals(FullScreenTutorialActivity.class.getName(), started(activity).getComponent().getClassName());

        // The checks after rotating use this same view and activity, so they rely on the activity
        // handling the configuration change itself rather than being recreated.
        View bottom = activity.findViewById(R.id.container_bottom);
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, bottom.getVisibility());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void shareDialogListsSendAppsByLabelAndSendsEachItsText() {
        // Four apps answering a text/plain ACTION_SEND; the dialog lists them sorted by label, and
        // the picks below use positions 0 to 3 of that sorted order.
        sendApp("com.whatsapp", "WhatsApp");
        sendApp("com.twitter.android", "Twitter");
        sendApp("com.example.mail", "Mail");
        sendApp("com.facebook.katana", "Facebook");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        ListView list = openShare(activity);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built directly from the adapter, so the check does not depend on what the
            // list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.txt_label)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());
        }
        assertEquals(Arrays.asList("Facebook", "Mail", "Twitter", "WhatsApp"), labels);

        String link = "http://www.videoshare.example/sharevid/ct/video_9_720.mp4";
        String text = "Jetzt in der GamesTV24-App anschauen:\n" + FIRST
                + "\n \nDer Ninja kehrt zurück: Story-Trailer mit neuen Szenen.\n \n Zum Anschauen hier klicken: " + link
                + "\n \n Kostenloser Download der App hier: http://bit.ly/1x3hrzB";
        // Position 3, the last label alphabetically, gets an intent aimed at its package that
        // carries the long text.
        pick(list, 3);
        Intent messenger = started(activity);
        assertEquals("com.whatsapp", messenger.getPackage());
        assertEquals("text/plain", messenger.getType());
        assertEquals(text, messenger.getStringExtra(Intent.EXTRA_TEXT));
        // Position 2 gets a shorter one-line text instead of the long one.
        pick(list, 2);
        Intent twitter = started(activity);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("GamesTV24: " + FIRST + " Video: " + link + " App: http://bit.ly/1x3hrzB",
                twitter.getStringExtra(Intent.EXTRA_TEXT));

        // Position 1 is sent with a PNG attached as a stream, and the dialog closes afterwards;
        // settle lets any background step before the send finish.
        pick(list, 1);
        Host.settle();
        Intent other = started(activity);
        // This intent names a component, so its package is read from getComponent rather than
        // getPackage.
        assertEquals("com.example.mail", other.getComponent().getPackageName());
        assertEquals("Games TV 24: " + FIRST, other.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("GamesTV24", other.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(text, other.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", other.getType());
        assertNotNull(other.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));

        // no Facebook app answers the SDK here, so it cannot present: nothing is sent, the dialog closes
        pick(openShare(activity), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
        // started returns null when no further intent was recorded, so nothing was sent.
        assertNull(started(activity));
        // cancel closes it
        openShare(activity).getRootView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes the next recorded intent, so every click must be matched by one call in
     * order; the result is null once none is left.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void storeFavourite(long id) {
        VideoDAO stored = new VideoDAO();
        stored.setId(id);
        GamesApplication.dbUtils.add(stored);
    }

    /**
     * Returns ids in the order getAll gives them, which the favourite assertions compare exactly.
     */
    private static List<Long> favourites() {
        List<Long> ids = new ArrayList<>();
        for (VideoDAO dao : GamesApplication.dbUtils.getAll(VideoDAO.class)) {
            ids.add(dao.getId());
        }
        return ids;
    }

    /**
     * Copies the current configuration and changes only its orientation, so all other qualifiers
     * stay the same.
     */
    private static void rotate(ActivityController<MainActivity> controller, int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        // the action bar slides in or out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Registered for an ACTION_SEND intent typed text/plain; nonLocalizedLabel gives the row its
     * label without resources, and applicationInfo carries the package name.
     */
    private static void sendApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /**
     * Clicks share, runs the looper so the fragment is committed, and fails if the dialog is not
     * showing; a missing fragment leaves dialog null, and that fails at getDialog.
     */
    private static ListView openShare(MainActivity activity) {
        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("Share");
        assertTrue(dialog.getDialog().isShowing());
        return (ListView) dialog.getView().findViewById(R.id.list);
    }

    private static void pick(ListView list, int position) {
        // Passes the position as the row id as well, with a row view newly built from the adapter
        // rather than the one on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Idles the main looper until the condition holds (images arrive from the loader's own threads).
     */
    private static void idleUntil(BooleanSupplier condition) {
        // After 20 seconds the loop gives up, and the final assert fails if the condition still
        // does not hold.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
