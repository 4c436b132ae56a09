/*
 * Robolectric tests that drive the tabbed screen through its lifecycle against StubApiServer and
 * check tab and pager sync, nested screens kept per tab, orientation locking, the channel list,
 * playlist play order and rating. Each test starts from a running server and an empty channel
 * cache. The helpers build TabsActivity through an ActivityController, then call Host.settle so
 * queued loads finish before views are read. top(page) reads the newest fragment on the stack of
 * one pager page. serverDown makes every later request fail until StubApiServer.start runs again.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratetra.bratetra.collections.RightList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.activities.SearchActivity;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.adapter.SectionsPagerAdapter;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.custom.CustomViewPager;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.fragments.FragmentChannelVideos;
import de.dorbevik.gamestv.fragments.FragmentChannelsList;
import de.dorbevik.gamestv.fragments.FragmentMainChannelSettings;
import de.dorbevik.gamestv.fragments.FragmentMainChannelVideos;
import de.dorbevik.gamestv.fragments.RootFragmentNew;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * The requested orientation expected on locked screens: the tab roots other than page 1, the
     * settings screen and the options tab.
     */
    private static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * The requested orientation expected where the screen may rotate: the root of page 1 and an
     * opened channel playlist.
     */
    private static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * Kept so rotate and recreate can push configuration and lifecycle changes into the running
     * screen.
     */
    private ActivityController<TabsActivity> controller;
    /**
     * Must be read again from the controller after recreate, which builds a new activity instance.
     */
    private TabsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so a serverDown left by an earlier test never carries over.
        StubApiServer.start(); // also points the proxy back at the server
        // The channel cache is static and outlives a test. Without this reset, one test's loaded
        // list would be reused by the next, and a failed load could not leave it empty.
        SystemUtils.CHANNELS = new RightList<Channel>();
    }

    // Job 1: tabs and navigation

    @Test
    public void tabsAndPagerStayInStepFromTheHomeScreen() {
        // setup takes the home screen through create, start and resume before its buttons are
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        main.findViewById(R.id.img_channels).performClick();
        // The intent MainActivity started is opened as a real TabsActivity, so its extras reach
        // the tabs as the home screen sent them.
        open(shadowOf(main).getNextStartedActivity());
        ActionBar bar = activity.getActionBar();
        String[] labels = {"Kanäle", "Mein Kanal", "Favoriten", "Optionen"};
        assertEquals(4, bar.getTabCount());
        for (int i = 0; i < 4; i++) assertEquals(labels[i], bar.getTabAt(i).getText());
        assertTrue(top(0) instanceof FragmentChannelsList);
        assertEquals("Kanäle", title());
        assertEquals(PORTRAIT, activity.getRequestedOrientation());

        bar.selectTab(bar.getTabAt(3));
        assertEquals(3, pager().getCurrentItem());
        assertEquals("Optionen", title());
        pager().setCurrentItem(2);
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertEquals("Favoriten", title());

        // page 1 shows the main-channel image instead of the title and may rotate at its root
        pager().setCurrentItem(1);
        // Page 1 fills its views only after its queued work runs, so the image and title are read
        // after settling.
        Host.settle();
        View image = activity.findViewById(R.id.img_main_channel);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_title).getVisibility());
        assertEquals(SENSOR, activity.getRequestedOrientation());
        image.performClick();
        Host.settle();
        assertTrue(top(1) instanceof FragmentMainChannelSettings);
        assertEquals("Mein Kanal konfigurieren", title());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        // Back pops the settings screen inside page 1 and brings its video list back, instead of
        // leaving the activity.
        activity.onBackPressed();
        Host.settle();
        assertTrue(top(1) instanceof FragmentMainChannelVideos);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(SENSOR, activity.getRequestedOrientation());

        activity.findViewById(R.id.img_search).performClick();
        assertStarted(SearchActivity.class);
        activity.onBackPressed(); // no nested screen: back leaves the tabs
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelIdPicksTheFirstPage() {
        // With channel_id 15 the list shows first. After about a second of main looper time, the
        // pager jumps to page 2 and the action bar selection follows.
        open(tabs(15));
        assertTrue(top(0) instanceof FragmentChannelsList);
        assertEquals(0, pager().getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager().getCurrentItem());
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());

        // With channel_id 8 the same second passes with no jump, so the pager stays on the list.
        open(tabs(8)); // the list too, with no jump
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        assertEquals(0, pager().getCurrentItem());
        assertTrue(top(0) instanceof FragmentChannelsList);
    }

    @Test
    public void nestedScreenIsKeptAcrossTabsAndPoppedByReselectAndBack() {
        open(tabs(null));
        // Row 2 of the list opens the Tests playlist as a nested screen inside page 0.
        clickRow(list(top(0)), 2); // Tests
        assertEquals("Tests", title());
        assertEquals(SENSOR, activity.getRequestedOrientation());

        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(3));
        // Leaving the nested screen for another tab locks portrait, and coming back restores the
        // nested screen with its title and sensor orientation.
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        bar.selectTab(bar.getTabAt(0));
        Host.settle();
        assertTrue(top(0) instanceof FragmentChannelVideos);
        assertEquals("Tests", title());
        assertEquals(SENSOR, activity.getRequestedOrientation());

        // Reselecting the current tab while a nested screen is open pops back to the list root.
        bar.selectTab(bar.getTabAt(0)); // reselect
        Host.settle();
        assertTrue(top(0) instanceof FragmentChannelsList);
        assertEquals("Kanäle", title());
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        bar.selectTab(bar.getTabAt(0)); // at the root, reselect does nothing
        Host.settle();
        // A count of 1 means only the root entry is left on page 0's child stack, so the extra
        // reselect popped nothing and did not finish the activity.
        assertEquals(1, page(0).getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        clickRow(list(top(0)), 3); // Trailer
        activity.onBackPressed();
        Host.settle();
        assertTrue(top(0) instanceof FragmentChannelsList);
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void landscapeStopsSwipingAndHidesTheGreenLine() {
        open(tabs(null));
        View greenLine = activity.findViewById(R.id.view_green_line);
        // rotate sends only an orientation change through the controller. In landscape the pager
        // refuses the touch-down, so it cannot be swiped.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, greenLine.getVisibility());
        assertFalse(pager().onTouchEvent(down()));
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, greenLine.getVisibility());
        assertTrue(pager().onTouchEvent(down()));
    }

    // Job 2: channel list

    @Test
    public void channelListShowsTheListedChannelsAndOpensThem() {
        open(tabs(null));
        ListView list = list(top(0));
        // Five rows are shown, and position 2 holds the channel with id 3.
        assertEquals(5, list.getCount()); // not Let's Play and Tutorial
        assertEquals(3, ((Channel) list.getItemAtPosition(2)).getId());
        // a channel with a background image gets an image row, the others a text row
        assertNull(row(list, 0).findViewById(R.id.txt_name));
        assertEquals("Live & News", ((TextView) row(list, 1).findViewById(R.id.txt_name)).getText().toString());

        // Position 4 opens a playlist whose first entry is video 12.
        clickRow(list, 4);
        assertTrue(top(0) instanceof FragmentChannelVideos);
        assertEquals("Retro-Ecke", title());
        assertEquals(12, ((Video) list(top(0)).getItemAtPosition(0)).getId());

        // loaded once a run: the next list needs no server
        SystemUtils.CHANNELS.findBy(c -> c.getId() == 9).setVisibleOnChannelList(true);
        serverDown();
        open(tabs(null));
        list = list(top(0));
        assertEquals(6, list.getCount());
        clickRow(list, 5); // Tutorial
        // The Tutorial row starts a separate activity and leaves page 0 on the list, with no
        // nested screen pushed.
        assertStarted(FullScreenTutorialActivity.class);
        assertTrue(top(0) instanceof FragmentChannelsList);
    }

    @Test
    public void failedChannelLoadShowsNoConnection() throws Exception {
        // The server is cut before the first load, so the cache is still empty from setUp and the
        // list load must fail.
        serverDown();
        open(tabs(3));
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
        assertTrue(SystemUtils.CHANNELS.isEmpty());
        assertEquals(0, list(top(0)).getCount());

        // Because the failed load left the cache empty, a new screen asks the server again and
        // gets the five rows.
        StubApiServer.start(); // the next list tries again
        open(tabs(null));
        assertEquals(5, list(top(0)).getCount());
    }

    // Job 3: channel playlist

    @Test
    public void aRestoredPlaylistKeepsItsChannelAndBackReachesTheList() {
        // channel_id 3 makes the list open the Tests playlist on its own after its short delay.
        playlist(tabs(3));
        controller.recreate(); // the system brings the screen back from its saved state
        activity = controller.get();
        Host.settle();
        assertEquals("Tests", title());
        // The recreated playlist still shows channel 3, with its nine videos.
        assertEquals(9, list(top(0)).getCount());
        activity.onBackPressed();
        Host.settle();
        assertTrue(top(0) instanceof FragmentChannelsList);
    }

    @Test
    public void playlistPlaysTheUnwatchedThenTheListFromTheFirst() {
        // channel 3 holds 1, 4, 6, 10, 11, 13, 18, 19, 23; all but 6 and 13 were watched before
        for (long id : new long[] {1, 4, 10, 11, 18, 19, 23}) GamesApplication.dbUtils.add(new Watched(id));
        FragmentChannelVideos videos = playlist(tabs(3));
        assertEquals("Tests", title());
        assertEquals(9, list(videos).getCount());
        // Play order traced: the unwatched 6 and 13 in list order, then, with none unwatched left,
        // from the first entry 1 and then 4.
        assertPlaying(videos, 6, "Nordlicht Rally – Test");
        ended(videos);
        assertPlaying(videos, 13, "Kaiserreich 1871 – Test");
        // all watched: the list is loaded to its end and plays from the first
        ended(videos);
        assertPlaying(videos, 1, "Drachenfeuer III – Test");
        View arrow = videos.getView().findViewById(R.id.img_arrow);
        // The arrow appears while the list is scrolled to its end and is hidden again once the
        // list is scrolled back to the top.
        assertEquals(View.VISIBLE, arrow.getVisibility()); // the list shows its end
        ended(videos);
        assertPlaying(videos, 4, "Sternenwacht – Test");
        list(videos).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, arrow.getVisibility());

        // Row 2 of 1, 4, 6, … is video 6, so a tap plays it again although it was just watched.
        clickRow(list(videos), 2);
        assertPlaying(videos, 6, "Nordlicht Rally – Test");
    }

    @Test
    public void autoplayNeverWaitsForThePlayImage() {
        // With autoplay set to never, nothing plays and nothing is marked watched until the play
        // image is pressed.
        SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.NEVER);
        FragmentChannelVideos videos = playlist(tabs(6)); // 12, 18, 20, 24
        View play = videos.getView().findViewById(R.id.img_autoplay);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("Pixelbauer – Retro-Check", name(videos));
        assertNull(shadowOf(video(videos)).getVideoPath());
        assertTrue(GamesApplication.dbUtils.getAll(Watched.class).isEmpty());

        play.performClick();
        Host.settle();
        assertEquals(View.GONE, play.getVisibility());
        assertPlaying(videos, 12, "Pixelbauer – Retro-Check");
        // Pressing play marks video 12 watched exactly once, as a single Watched row with id 12.
        assertEquals(1, GamesApplication.dbUtils.getAllWhere("id = 12", Watched.class).size());
        // After the first press, ending a video starts the next one without the play image showing
        // again.
        ended(videos); // once pressed, the next one follows by itself
        assertEquals(View.GONE, play.getVisibility());
        assertPlaying(videos, 18, "Moorhexe – Adventure-Test");
    }

    @Test
    public void givenVideoIdsComeFirstAndPlayAlthoughWatched() {
        GamesApplication.dbUtils.add(new Watched(26));
        // Channel -666 with the videos_ids extra puts 26 and 27 first, then adds channel 1's
        // videos, for 12 rows. Video 26 plays although it is marked watched.
        FragmentChannelVideos videos = playlist(tabs(-666).putExtra("videos_ids", "26,27"));
        ListView list = list(videos);
        assertEquals(12, list.getCount());
        assertEquals(26, ((Video) list.getItemAtPosition(0)).getId());
        assertEquals(27, ((Video) list.getItemAtPosition(1)).getId());
        assertEquals(9, ((Video) list.getItemAtPosition(2)).getId()); // then channel 1, most viewed first
        assertPlaying(videos, 26, "Tutorial: Erste Schritte");
        ended(videos);
        assertPlaying(videos, 27, "Tutorial: Filter einstellen");
    }

    // Job 4: rating

    @Test
    public void ratingSendsTheVoteAndThenShowsItReadOnly() throws Exception {
        FragmentChannelVideos videos = playlist(tabs(6));
        assertPlaying(videos, 12, "Pixelbauer – Retro-Check");
        View root = videos.getView();
        View panel = root.findViewById(R.id.container_rate);
        RatingBar stars = (RatingBar) root.findViewById(R.id.ratingbar);
        // Read from the server before voting, so the check at 322 can expect exactly one more
        // rating.
        int ratings = numRatings(12);

        root.findViewById(R.id.txt_rate).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A fresh rating panel starts at 5 stars, editable, without the already-voted note. Abort
        // closes it without sending.
        assertEquals(5f, stars.getRating(), 0f);
        assertTrue(stars.isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.txt_already_voted).getVisibility());
        root.findViewById(R.id.btn_abort).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        root.findViewById(R.id.txt_rate).performClick();
        stars.setRating(3);
        root.findViewById(R.id.btn_evaluate).performClick();
        Host.settle();
        assertEquals(View.GONE, panel.getVisibility());
        // A sent vote raises the server's count by one and stores one local Voted row with the
        // chosen rating of 3.
        assertEquals(ratings + 1, numRatings(12));
        RightList<Voted> voted = GamesApplication.dbUtils.getAllWhere("id = 12", Voted.class);
        assertEquals(1, voted.size());
        assertEquals(3, voted.get(0).getRate());

        // Reopening after a vote shows the stored rating read-only: stars and send button
        // disabled, with the already-voted note.
        root.findViewById(R.id.txt_rate).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3f, stars.getRating(), 0f);
        assertFalse(stars.isEnabled());
        assertFalse(root.findViewById(R.id.btn_evaluate).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_already_voted).getVisibility());
    }

    @Test
    public void ratingNeedsAVideoAndStoresOnlyASentVote() throws Exception {
        open(tabs(6));
        serverDown(); // the playlist cannot load: no video to rate
        // playlist(null) does not reopen the screen. It only lets the delayed playlist open, and
        // its load fails because the server is already cut.
        FragmentChannelVideos videos = playlist(null);
        videos.getView().findViewById(R.id.txt_rate).performClick();
        // With no video loaded, tapping rate leaves the panel hidden.
        assertEquals(View.GONE, videos.getView().findViewById(R.id.container_rate).getVisibility());

        StubApiServer.start();
        videos = playlist(tabs(6));
        // A vote that cannot be sent leaves no Voted row, so a failed send does not later count as
        // already voted.
        serverDown(); // the vote does not reach the server
        videos.getView().findViewById(R.id.txt_rate).performClick();
        videos.getView().findViewById(R.id.btn_evaluate).performClick();
        Host.settle();
        assertTrue(GamesApplication.dbUtils.getAll(Voted.class).isEmpty());
    }

    private Intent tabs(Integer channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabsActivity.class);
        return channelId == null ? intent : intent.putExtra("channel_id", channelId);
    }

    private void open(Intent intent) {
        // setup runs the whole start-up lifecycle. The controller is kept for rotate and recreate.
        controller = Robolectric.buildActivity(TabsActivity.class, intent).setup();
        activity = controller.get();
        Host.settle();
    }

    /** Opens the tabs (unless intent is null), lets the list open the playlist after its short delay. */
    private FragmentChannelVideos playlist(Intent intent) {
        if (intent != null) open(intent);
        // Advancing the main looper clock by 100 ms runs the list's delayed open. Settling then
        // finishes the playlist's loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
        return (FragmentChannelVideos) top(0);
    }

    private CustomViewPager pager() {
        return (CustomViewPager) activity.findViewById(R.id.pager);
    }

    private RootFragmentNew page(int i) {
        // The adapter's item for page i is that page's root fragment, which holds the page's own
        // child stack.
        return ((SectionsPagerAdapter) pager().getAdapter()).getItem(i);
    }

    private Fragment top(int page) {
        // Null while no fragment sits on that page's stack, so casts and instanceof checks see
        // nothing.
        return page(page).getLastFragment();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    private void assertStarted(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // activity started after the previous check.
        assertEquals(type.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter with no view to reuse, so layout checks do not
        // depend on what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        // Clicking through performItemClick runs the list's item listener. Settling lets the
        // fragment change it starts complete.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    private void rotate(int orientation) {
        // Copies the current configuration so only the orientation differs in what the controller
        // delivers.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    private static MotionEvent down() {
        // A touch-down at point (10, 10) at time 0 with no modifier keys. It is enough to ask
        // whether the pager accepts a drag.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    private static TrackingVideoView video(FragmentChannelVideos videos) {
        // The content plays in the ad engine's player view, so its shadow holds the path of the
        // current video.
        return videos.getAdEngine().getAdPlayer().video;
    }

    private static String name(FragmentChannelVideos videos) {
        return ((TextView) videos.getView().findViewById(R.id.txt_video_name)).getText().toString();
    }

    private static void assertPlaying(FragmentChannelVideos videos, long id, String name) {
        // a video starts after a chain of tasks (page, view count, ad tag, ad answer)
        Host.settle();
        assertEquals(name, name(videos));
        // The trailing underscore stops, for example, id 1 from matching a path with video_13_.
        // The path is the failure message.
        assertTrue(path(videos), path(videos).contains("video_" + id + "_"));
    }

    private static String path(FragmentChannelVideos videos) {
        // String.valueOf turns a missing path into "null", so the contains check fails with a
        // message instead of throwing.
        return String.valueOf(shadowOf(video(videos)).getVideoPath());
    }

    /** The playing video runs to its end. */
    private static void ended(FragmentChannelVideos videos) {
        // Reports the view prepared with a 60000 ms length and then finished, which moves the
        // playlist to its next entry.
        Host.prepare(video(videos), 60000);
        Host.complete(video(videos));
    }

    private static void serverDown() {
        // Requests from the app and from numRatings go through the proxy, so all of them fail
        // until StubApiServer.start runs again.
        System.setProperty("http.proxyPort", "1"); // nothing listens there
    }

    /** The video's number of ratings, as the server reports it. */
    private static int numRatings(long id) throws Exception {
        URL url = new URL("http://services.videoportal.example/pubapi/pubvideos?videoIdList=" + id);
        // Reads the JSON answer through the same proxy and takes numRatings from the first element
        // of its Video array.
        return SystemUtils.MAPPER.readTree(url.openStream()).get("Video").get(0).get("numRatings").getIntValue();
    }
}
