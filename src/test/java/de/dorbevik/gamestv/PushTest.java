/*
 * Robolectric tests for push messages, from registering the device token to the screen a
 * notification opens. A simulated push is broadcast, and the single notification it posts is read
 * back from the notification manager. Its content or action intent is then run through
 * PushActivity, and the intent that activity forwards is used to start MainActivity or is
 * delivered to an open TabsActivity. The helpers after the tests build this chain, and settle()
 * waits for loading and delayed steps before a test checks page zero's playlist.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.firebase.iid.FirebaseInstanceId;

import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.activities.PushActivity;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.adapter.SectionsPagerAdapter;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.fragments.FragmentChannelVideos;
import de.dorbevik.gamestv.fragments.FragmentChannelsList;
import de.dorbevik.gamestv.pushes.InstanceIDService;
import de.dorbevik.gamestv.pushes.NotificationHandler;
import de.dorbevik.gamestv.pushes.RegistrationIntentService;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application: the preferences, the broadcasts, the started services and the
     * notification manager all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Started once before any test of the class and shared by all of them, not started again for
     * each test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    /**
     * These statics outlive a single test in the same run, so they are put back to their starting
     * values; resetting the dialog shadow makes getLatestAlertDialog return null until a test
     * shows a new dialog.
     */
    @Before
    public void reset() {
        SystemUtils.CHANNELS = null;
        MainActivity.active = false;
        TabsActivity.active = false;
        ShadowAlertDialog.reset();
    }

    /**
     * Registration at app start stores the token and a registration ID; a token refresh keeps the
     * stored ID while the token is unchanged, and registers again once the stored token differs.
     */
    @Test
    public void registrationAtStartIsKeptForTheSameTokenAndRenewedForAnother() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        runStartedRegistration(); // started by GamesApplication
        String registration = prefs.getString("registrationID", null);
        assertNotNull(registration);
        assertEquals(token, prefs.getString("FCMtoken", null));

        // A marker value shows whether the next registration overwrote the stored ID.
        prefs.edit().putString("registrationID", "stored").commit();
        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();
        runStartedRegistration();
        assertEquals("stored", prefs.getString("registrationID", null));

        // With a different stored token a new registration runs, which stores the current token
        // again and the same ID as the first registration.
        prefs.edit().putString("FCMtoken", "an older token").commit();
        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();
        runStartedRegistration();
        assertEquals(registration, prefs.getString("registrationID", null));
        assertEquals(token, prefs.getString("FCMtoken", null));
    }

    /**
     * Key and value from the push reach both the content intent and the single action's intent,
     * and only the action intent carries the watch flag.
     */
    @Test
    public void aPushPostsOneNotificationThatOpensPushActivityWithItsExtras() {
        Notification n = push("ShowChannel", "2");
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neu im Kanal", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = intentOf(n.contentIntent);
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("ShowChannel"));
        assertFalse(open.hasExtra(NotificationHandler.WATCH_ACTION));
        Intent watch = intentOf(n.actions[0].actionIntent);
        assertTrue(watch.getBooleanExtra(NotificationHandler.WATCH_ACTION, false));
        assertEquals("2", watch.getStringExtra("ShowChannel"));

        // push() asserts exactly one posted notification, so this passes only if the second push
        // replaces the first instead of adding to it.
        n = push("ShowVideos", "3,7"); // replaces the first
        assertEquals("3,7", intentOf(n.contentIntent).getStringExtra("ShowVideos"));
        assertEquals("3,7", intentOf(n.actions[0].actionIntent).getStringExtra("ShowVideos"));

        assertNull(push("url", "x").actions); // nothing to watch
    }

    @Test
    public void aChannelPushOpensTheChannelAfterAnschauen() {
        // Content intent, then PushActivity, gives an intent for MainActivity, which asks in a
        // dialog before it opens anything.
        Intent main = throughPushActivity(intentOf(push("ShowChannel", "2").contentIntent));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Neu im Kanal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE); // Anschauen

        Intent tabs = shadowOf(home).getNextStartedActivity();
        // The pushed string "2" arrives as the int extra channel_id.
        assertEquals(2, tabs.getIntExtra("channel_id", 0));
        FragmentChannelVideos playlist = (FragmentChannelVideos) pageZero(open(tabs).get());
        assertEquals("Live & News", ((TextView) playlist.getActivity().findViewById(R.id.txt_title)).getText().toString());
        // Channel 2's playlist starts with video 25.
        assertEquals(25, ids(playlist).get(0).intValue());
    }

    @Test
    public void theWatchActionOpensThePushedVideosAtOnce() {
        Intent main = throughPushActivity(intentOf(push("ShowVideos", "3,7").actions[0].actionIntent));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The watch action skips the dialog and opens the videos at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent tabs = shadowOf(home).getNextStartedActivity();
        assertEquals("3,7", tabs.getStringExtra("videos_ids"));
        FragmentChannelVideos playlist = (FragmentChannelVideos) pageZero(open(tabs).get());
        // the pushed videos first, then the first channel's (Highlights, most viewed)
        assertEquals("[3, 7, 9, 2]", ids(playlist).subList(0, 4).toString());
        assertEquals("Sternenwacht – Let's Play Folge 1", name(playlist));
    }

    @Test
    public void aPushToTheOpenTabsActsOnPageZero() {
        // Opened without extras, page zero shows the channel list.
        ActivityController<TabsActivity> controller = open(new Intent(app, TabsActivity.class));
        TabsActivity tabs = controller.get();
        assertTrue(pageZero(tabs) instanceof FragmentChannelsList);

        // With the tabs open, PushActivity forwards to TabsActivity, and newIntent delivers the
        // push to the running activity.
        Intent channel = throughPushActivity(intentOf(push("ShowChannel", "2").actions[0].actionIntent));
        assertEquals(TabsActivity.class.getName(), channel.getComponent().getClassName());
        controller.newIntent(channel);
        settle();
        FragmentChannelVideos playlist = (FragmentChannelVideos) pageZero(tabs);
        assertEquals(25, ids(playlist).get(0).intValue());

        // Tab 2 is selected first, so the index check below shows that the push switches back to
        // tab 0.
        tabs.getActionBar().getTabAt(2).select();
        settle();
        controller.newIntent(throughPushActivity(intentOf(push("ShowVideos", "3,7").contentIntent)));
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(0, tabs.getActionBar().getSelectedNavigationIndex());
        playlist = (FragmentChannelVideos) pageZero(tabs);
        // The pushed 3 and 7 come first, followed here by 25 and 16 instead of the 9 and 2 seen
        // when MainActivity opened the tabs.
        assertEquals("[3, 7, 25, 16]", ids(playlist).subList(0, 4).toString());
        assertEquals("Sternenwacht – Let's Play Folge 1", name(playlist));

        controller.newIntent(throughPushActivity(intentOf(push("ShowChannel", "3").contentIntent)));
        answer(DialogInterface.BUTTON_NEGATIVE); // Schließen
        // The negative button finishes the tabs instead of opening channel 3.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aPushWithoutTargetOrWithABadChannelChangesNothing() {
        // "zwei" is not a numeric channel id.
        Intent bad = intentOf(push("ShowChannel", "zwei").contentIntent);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, throughPushActivity(bad)).setup().get();
        ActivityController<TabsActivity> controller = open(new Intent(app, TabsActivity.class));
        controller.newIntent(throughPushActivity(bad));
        controller.newIntent(throughPushActivity(intentOf(push("url", "x").contentIntent)));
        controller.newIntent(new Intent(app, TabsActivity.class)); // no extras at all
        settle();
        // None of the three intents showed a dialog, started an activity or replaced page zero's
        // channel list.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(pageZero(controller.get()) instanceof FragmentChannelsList);
    }

    /**
     * Takes the next service the app started, which also removes it from the shadow's queue;
     * create() alone does not deliver the intent, so the protected onHandleIntent is called
     * through reflection.
     */
    private void runStartedRegistration() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    /** A push with a message and one more extra, as the push service delivers it; returns the posted notification. */
    private Notification push(String key, String value) {
        // The receive action a push arrives with, carrying the message text and one extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Neu im Kanal").putExtra(key, value);
        app.sendBroadcast(intent);
        // Idling the main looper lets the receiver run and post its notification.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /**
     * The intent the pending intent was created with, without sending it.
     */
    private static Intent intentOf(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    /** The user opens the notification: PushActivity forwards it. */
    private Intent throughPushActivity(Intent intent) {
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        // PushActivity finishes itself after forwarding, so only the activity it started is left.
        assertTrue(push.isFinishing());
        return shadowOf(push).getNextStartedActivity();
    }

    /**
     * Clicks a button of the most recent dialog and idles the looper so the click handler's work
     * runs.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; settle() then waits for the
     * loading it starts.
     */
    private static ActivityController<TabsActivity> open(Intent intent) {
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets loading, the list's and the tabs' delayed steps and the loading they start finish. */
    private static void settle() {
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
    }

    private static Fragment pageZero(TabsActivity tabs) {
        // The adapter's item for position 0 holds the page's fragment; getLastFragment gives the
        // one shown now, a FragmentChannelsList until a channel push puts a FragmentChannelVideos
        // there.
        SectionsPagerAdapter pages = (SectionsPagerAdapter) ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter();
        return pages.getItem(0).getLastFragment();
    }

    /**
     * Narrows each Video's id to int, so the list compares with int literals and prints as "[3, 7,
     * 9, 2]".
     */
    private static List<Integer> ids(FragmentChannelVideos playlist) {
        ListView list = (ListView) playlist.getView().findViewById(R.id.list);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add((int) ((Video) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static String name(FragmentChannelVideos playlist) {
        return ((TextView) playlist.getView().findViewById(R.id.txt_video_name)).getText().toString();
    }
}
