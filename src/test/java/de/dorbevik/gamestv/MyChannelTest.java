/*
 * Drives the tabs screen under Robolectric as a user would: My channel and its settings, the
 * favourites, and the options. Each test builds a TabsActivity through open, then moves between
 * pages with select, root and the action bar. After every click or tab change it calls Host.settle
 * before asserting. Saved choices are written to SystemUtils.SETTINGS before the screen opens, and
 * choices made on screen are read back with SystemUtils.loadSettings. Favourites are inserted
 * straight into GamesApplication.dbUtils as VideoDAO rows, and expected names follow the server's
 * data file.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.bratetra.collections.RightList;

import org.codehaus.jackson.JsonNode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.activities.TestActivty;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.EmunFullHD;
import de.dorbevik.gamestv.entities.EmunHD;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.EnumLength;
import de.dorbevik.gamestv.entities.Settings;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.fragments.FragmentChannels;
import de.dorbevik.gamestv.fragments.FragmentFavorites;
import de.dorbevik.gamestv.fragments.FragmentMainChannel;
import de.dorbevik.gamestv.fragments.FragmentMainChannelSettings;
import de.dorbevik.gamestv.fragments.FragmentOptions;
import de.dorbevik.gamestv.fragments.FragmentOptionsCredits;
import de.dorbevik.gamestv.fragments.RootFragmentNew;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

/**
 * My channel, its settings, favourites and options: pages 1 to 3 of the tabs screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChannelTest {

    /**
     * Names of videos 9, 2 and 21 in the server data; the lists are compared against them in this
     * order.
     */
    private static final String TRAILER_9 = "Schattenklinge – Trailer";
    private static final String TRAILER_2 = "Drachenfeuer III – Trailer";
    private static final String TRAILER_21 = "Himmelsstürmer – Trailer";

    /**
     * Set by open and used by every helper, so open must run before select, root, title or
     * openSettings.
     */
    private TabsActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    @Test
    public void myChannelPlaysTheServersAnswerForTheSavedChoicesInTurn() {
        // saved by an earlier run: Xbox (ids 64 to 66), Action, fan set "Open-World!", up to 10 minutes
        Settings settings = SystemUtils.SETTINGS;
        // Written to the static settings object before the activity exists, as though loaded from
        // an earlier run.
        settings.setPlatformIDs(RightList.asRightList(2L));
        settings.setGenreIDs(RightList.asRightList(391L));
        settings.setFansetID(2);
        settings.setLength(EnumLength.MINUTES_10);

        // Opening tab 1 asks the server with these choices; exactly the three videos below come
        // back.
        Fragment page = open(1);
        assertEquals(Arrays.asList(TRAILER_9, TRAILER_2, TRAILER_21), names(page));
        assertEquals(TRAILER_9, text(page, R.id.txt_video_name));
        // The first listed video starts playing as soon as the page opens.
        assertEquals("http://vcdn.cdn-a.example/ct/video_9_360.mp4", path(page));

        // Ending the first video moves on to the second.
        end(page);
        assertEquals(TRAILER_2, text(page, R.id.txt_video_name));
        page.getView().findViewById(R.id.btn_fav).performClick();
        // The favourite button stores the current video, id 2, as one VideoDAO row.
        assertEquals(1, GamesApplication.dbUtils.getAllWhere("id = 2", VideoDAO.class).size());
        page.getView().findViewById(R.id.btn_share).performClick();
        Host.settle();
        // Sharing adds a child fragment tagged Share to the page.
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("Share"));

        // all pages loaded and all watched: the list plays again from its first video
        end(page);
        assertEquals(TRAILER_21, text(page, R.id.txt_video_name));
        // After the last video ends, playback wraps around to the first.
        end(page);
        assertEquals(TRAILER_9, text(page, R.id.txt_video_name));
    }

    @Test
    public void settingsScreenSavesEachTapAndBackPlaysWhatMyChannelAsksNow() {
        // nothing chosen yet: every video, most viewed first, a page of ten at a time
        Fragment page = open(1);
        // With no choices saved, the first page holds ten videos.
        assertEquals(10, names(page).size());
        assertEquals(TRAILER_9, text(page, R.id.txt_video_name));
        ((ListView) page.getView().findViewById(R.id.list)).setSelection(9);
        // Scrolling to row 9, the last one, loads the next ten once settled.
        Host.settle();
        assertEquals(20, names(page).size());

        FragmentMainChannelSettings settings = openSettings();
        // The settings screen replaces the title with its own.
        assertEquals(activity.getString(R.string.main_channel_config), title());

        // The tag strings must match the tab host's tags exactly; tab() switches to the tab and
        // returns its view.
        View platforms = tab(settings, "platform");
        View tutorial = platforms.findViewById(R.id.img_tutorial);
        // The tutorial overlay shows while no choice is saved and hides when tapped.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        tap(platforms, 1); // Xbox
        // Each tap is saved at once; row 1 stands for platform id 2.
        assertEquals(Arrays.asList(2L), SystemUtils.loadSettings(activity).getPlatformIDs());
        tap(platforms, 1); // Xbox again: off
        // Platform choices toggle, so a second tap removes the id and leaves an empty list, not
        // null.
        assertEquals(0, SystemUtils.loadSettings(activity).getPlatformIDs().size());
        tap(tab(settings, "ganre"), 0); // Action
        assertEquals(Arrays.asList(391L), SystemUtils.loadSettings(activity).getGenreIDs());

        // The bottom image leaves settings and returns to My channel with the new choices.
        tab(settings, "ganre").findViewById(R.id.img_bottom).performClick();
        Host.settle();
        // The page is fetched again from tab 1's root instead of reusing the earlier page object.
        page = root(1).getLastFragment();
        assertEquals(View.VISIBLE, activity.getActionBar().getCustomView().findViewById(R.id.img_main_channel).getVisibility());
        // the ten Action videos, most viewed first; the first one not yet watched plays
        assertEquals(10, names(page).size());
        assertEquals(Arrays.asList(TRAILER_9, TRAILER_2), names(page).subList(0, 2));
        assertEquals(TRAILER_2, text(page, R.id.txt_video_name));
    }

    @Test
    public void singleChoicesReplaceAndClearAndAChoiceNoVideoMatchesLeavesMyChannelEmpty() {
        SystemUtils.SETTINGS.setPlatformIDs(RightList.asRightList(5L)); // Mobile, saved by an earlier run
        open(1);
        FragmentMainChannelSettings settings = openSettings();
        // A saved platform choice keeps the tutorial hidden, unlike the test above where nothing
        // is saved.
        assertEquals(View.GONE, tab(settings, "platform").findViewById(R.id.img_tutorial).getVisibility());

        View length = tab(settings, "length");
        // Length is a single choice: tapping row 1 replaces row 0, and tapping the checked row
        // again clears the length to null.
        tap(length, 0);
        tap(length, 1);
        assertEquals(EnumLength.MINUTES_10, SystemUtils.loadSettings(activity).getLength());
        assertFalse(((ListView) length.findViewById(R.id.list)).isItemChecked(0));
        tap(length, 1);
        assertNull(SystemUtils.loadSettings(activity).getLength());
        View fansets = tab(settings, "fansets");
        // Fanset is a single choice too: row 2 stands for fanset id 3, and tapping it again resets
        // the id to 0.
        tap(fansets, 1);
        tap(fansets, 2);
        assertEquals(3, SystemUtils.loadSettings(activity).getFansetID());
        tap(fansets, 2);
        assertEquals(0, SystemUtils.loadSettings(activity).getFansetID());

        tap(tab(settings, "length"), 0); // no mobile video is as short as five minutes
        // Back leaves settings the way the bottom image does and reloads My channel with the saved
        // choices.
        activity.onBackPressed();
        Host.settle();
        Fragment page = root(1).getLastFragment();
        // An empty answer leaves no rows, an empty title and no path on the player.
        assertEquals(0, names(page).size());
        assertEquals("", text(page, R.id.txt_video_name));
        assertNull(path(page));
    }

    @Test
    public void favouritesPlayTheUnwatchedInTurnAndUncheckingRemovesTheRow() throws Exception {
        // Stores videos 9, 2 and 21 as favourites before the page exists.
        favourite(9, 2, 21);
        Fragment page = open(2);
        assertEquals(Arrays.asList(TRAILER_9, TRAILER_2, TRAILER_21), names(page));
        assertEquals(TRAILER_9, text(page, R.id.txt_video_name));

        // Unchecking the playing video's favourite deletes its row, drops it from the list and
        // plays the next one.
        page.getView().findViewById(R.id.btn_fav).performClick();
        Host.settle();
        assertEquals(Arrays.asList(TRAILER_2, TRAILER_21), names(page));
        assertEquals(0, GamesApplication.dbUtils.getAllWhere("id = 9", VideoDAO.class).size());
        assertEquals(TRAILER_2, text(page, R.id.txt_video_name));
        end(page);
        assertEquals(TRAILER_21, text(page, R.id.txt_video_name));

        // Removing 21 leaves only 2, which is already watched.
        page.getView().findViewById(R.id.btn_fav).performClick();
        Host.settle();
        assertEquals(TRAILER_2, text(page, R.id.txt_video_name)); // all watched: from the first
        page.getView().findViewById(R.id.btn_fav).performClick();
        Host.settle();
        // Removing the last favourite shows the empty container and leaves no VideoDAO rows.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.container_if_no_fav).getVisibility());
        assertEquals(0, GamesApplication.dbUtils.getAll(VideoDAO.class).size());
    }

    @Test
    public void anEndReportedAfterLeavingTheFavouritesStartsNothing() throws Exception {
        favourite(9, 2);
        Fragment page = open(2);
        // Keeps the player from before leaving, because its end is reported afterwards.
        TrackingVideoView stopped = Host.find(page.getView(), TrackingVideoView.class).get(0);
        assertEquals(TRAILER_9, text(page, R.id.txt_video_name));
        select(3); // leaving the page stops its player
        // An end from the stopped player must not load the next favourite, so no path gets set.
        Host.complete(stopped);
        assertNull(path(page));
    }

    @Test
    public void favouritesWithNoneStoredShowTheStub() {
        Fragment page = open(2);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.container_if_no_fav).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.container_if_have_fav).getVisibility());
        assertNull(path(page));
        assertEquals(activity.getString(R.string.favorites), title());
    }

    @Test
    public void optionsShowAndSaveTheChoicesAndThePlayerFollowsThem() {
        // saved by an earlier run
        SystemUtils.SETTINGS.setHd(EmunHD.WIFI_ONLY);
        SystemUtils.SETTINGS.setFullHD(EmunFullHD.ALWAYS);
        SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.IN_CHANNEL);
        // The radio buttons show the saved choices when the page opens.
        Fragment page = open(3);
        View view = page.getView();
        assertTrue(checked(view, R.id.hd_only_wifi) && checked(view, R.id.full_hd_always) && checked(view, R.id.autoplay_in_channel));
        // Full HD stays enabled while HD is not set to never.
        assertTrue(view.findViewById(R.id.full_hd_always).isEnabled());

        // Choosing HD never disables full HD and saves at once.
        view.findViewById(R.id.hd_never).performClick();
        assertFalse(view.findViewById(R.id.full_hd_always).isEnabled());
        assertEquals(EmunHD.NEVER, SystemUtils.loadSettings(activity).getHd());
        // Re-enabling HD does not touch the full HD choice, so ALWAYS survives being disabled.
        view.findViewById(R.id.hd_always).performClick();
        assertTrue(view.findViewById(R.id.full_hd_always).isEnabled());
        view.findViewById(R.id.autoplay_never).performClick();
        Settings saved = SystemUtils.loadSettings(activity);
        assertEquals(EmunHD.ALWAYS, saved.getHd());
        assertEquals(EmunFullHD.ALWAYS, saved.getFullHD());
        assertEquals(EnumAutoplay.NEVER, saved.getAutoplay());
        // Version name and code as the options page shows them.
        assertEquals("Version 1.0 (1)", text(page, R.id.txt_version));

        // autoplay never: My channel waits for the play image
        Fragment myChannel = select(1);
        // With autoplay never, My channel shows the play image and sets no path until it is
        // tapped.
        assertEquals(View.VISIBLE, myChannel.getView().findViewById(R.id.img_autoplay).getVisibility());
        assertNull(path(myChannel));
        myChannel.getView().findViewById(R.id.img_autoplay).performClick();
        Host.settle();
        // HD and full HD both always: video 9 plays its 720 file, and after it ends, video 2 plays
        // its 1080 file.
        assertEquals("http://vcdn.cdn-a.example/ct/video_9_720.mp4", path(myChannel));
        end(myChannel);
        assertEquals("http://video.cdn-b.example/video_2_1080.mp4", path(myChannel));
    }

    @Test
    public void optionsOpenTheStoreCreditsLicenceAndAfterEightTapsTheTestScreen() {
        Fragment page = open(3);
        page.getView().findViewById(R.id.btn_go_to_google_play).performClick();
        // The first tap opens the store's page for this package through a market URI.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.dorbevik.gamestv", store.getDataString());
        // without a store app the store's page opens in the browser
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.dorbevik.gamestv"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        page.getView().findViewById(R.id.btn_go_to_google_play).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Credits open on tab 3's stack with their own title.
        page.getView().findViewById(R.id.btn_credits).performClick();
        Host.settle();
        assertTrue(root(3).getLastFragment() instanceof FragmentOptionsCredits);
        assertEquals(activity.getString(R.string.credits), title());
        // Back pops credits and brings the options title back.
        activity.onBackPressed();
        Host.settle();
        assertEquals(activity.getString(R.string.options), title());
        page = root(3).getLastFragment();
        // The licence opens the same way and has its own title.
        page.getView().findViewById(R.id.btn_license).performClick();
        Host.settle();
        assertEquals(activity.getString(R.string.license), title());
        activity.onBackPressed();
        Host.settle();

        // Fetched again after back instead of reusing the earlier page object.
        page = root(3).getLastFragment();
        View info = page.getView().findViewById(R.id.txt_info_hide);
        // Seven taps start nothing; the eighth opens the hidden test screen.
        for (int i = 0; i < 7; i++) {
            info.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        info.performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivty.class.getName(), test.getComponent().getClassName());

        // The started intent builds the test screen, which shows display figures and posts one
        // notification when its logo is tapped.
        TestActivty testActivity = Robolectric.buildActivity(TestActivty.class, test).setup().get();
        String figures = ((TextView) testActivity.findViewById(R.id.txt_display_info)).getText().toString();
        assertTrue(figures, figures.startsWith("Density: ") && figures.contains("Resolution: "));
        testActivity.findViewById(R.id.img_logo).performClick();
        NotificationManager notifications = (NotificationManager) testActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Opens the tabs screen and selects the tab, as the user does; returns that page's screen. */
    private Fragment open(int tab) {
        // Builds a fresh TabsActivity on each call and keeps it in activity, so a test opens it
        // once and then uses the other helpers.
        activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Host.settle();
        return select(tab);
    }

    private FragmentMainChannelSettings openSettings() {
        // The action bar's My channel image opens the settings on top of tab 1's stack.
        activity.getActionBar().getCustomView().findViewById(R.id.img_main_channel).performClick();
        Host.settle();
        return (FragmentMainChannelSettings) root(1).getLastFragment();
    }

    /**
     * Selects through the action bar so the activity handles the change, then returns the top
     * fragment of that tab's root.
     */
    private Fragment select(int tab) {
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(tab));
        Host.settle();
        return root(tab).getLastFragment();
    }

    private RootFragmentNew root(int tab) {
        // Index order follows the tab order: 0 channels, 1 My channel, 2 favourites, 3 options.
        // Returns null if that root fragment is not attached.
        Class<?> page = Arrays.asList(FragmentChannels.class, FragmentMainChannel.class, FragmentFavorites.class, FragmentOptions.class).get(tab);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (RootFragmentNew) f;
            }
        }
        return null;
    }

    /**
     * The title shown in the activity's txt_title view.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static boolean checked(View view, int id) {
        return ((CompoundButton) view.findViewById(id)).isChecked();
    }

    private static List<String> names(Fragment page) {
        // Reads the names through the adapter rather than the visible rows, so rows that are not
        // laid out still count. Each item must be a Video.
        Adapter adapter = ((ListView) page.getView().findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Video) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static String path(Fragment page) {
        // The path Robolectric's shadow recorded for the first TrackingVideoView on the page; null
        // when none was set.
        return shadowOf(Host.find(page.getView(), TrackingVideoView.class).get(0)).getVideoPath();
    }

    /** The playing video reaches its end. */
    private static void end(Fragment page) {
        // Prepares with a one-minute duration, then reports completion, in the order a player
        // reports them.
        TrackingVideoView video = Host.find(page.getView(), TrackingVideoView.class).get(0);
        Host.prepare(video, 60000);
        Host.complete(video);
    }

    private static View tab(FragmentMainChannelSettings settings, String tag) {
        // Switching the host creates that tab's fragment; settling first lets the transaction
        // finish before the fragment is looked up by its tag.
        FragmentTabHost host = (FragmentTabHost) settings.getView().findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag(tag);
        Host.settle();
        return settings.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tap(View settingsList, int row) {
        ListView list = (ListView) settingsList.findViewById(R.id.list);
        // performItemClick needs the child view, whose index is the row minus the first visible
        // position; for example, row 2 with 0 visible first is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
    }

    /** Favourites stored by an earlier run, as the server describes the videos. */
    private static void favourite(long... ids) throws Exception {
        // Parses the raw nodes and binds each match to a Video, storing one VideoDAO per id in the
        // given order. Ids missing from the file are skipped.
        JsonNode videos = SystemUtils.MAPPER.readTree(new File("stubs/api_data.json")).get("videos");
        for (long id : ids) {
            for (JsonNode video : videos) {
                if (video.get("id").getLongValue() == id) {
                    GamesApplication.dbUtils.add(VideoDAO.newInstance(SystemUtils.MAPPER.readValue(video, Video.class)));
                }
            }
        }
    }
}
