/*
 * Tests the home screen player. MainActivity's AdEngine requests an ad for each video, then plays
 * the content through its adPlayer's TrackingVideoView. The tests check which encoding is chosen,
 * the view and impression counters the server holds, the media controls and the resume positions.
 * home builds the activity and reads adEngine by reflection, so every test calls it before video,
 * playing, adTag or control. Each test starts on a mobile network, and Host.prepare and
 * Host.complete drive the player's prepared and end events.
 */
package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratetra.bratetra.collections.RightList;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.entities.EmunFullHD;
import de.dorbevik.gamestv.entities.EmunHD;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoEncoding;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.CustomMediaControl;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;
import de.dorbevik.gamestv.utils.SystemUtils;

/**
 * The player on the home screen, which plays the most viewed videos: 9 (360/720), 2
 * (360/720/1080), then the livestream 25, whose impression URL the server counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Path prefixes of videos 9 and 2; tests append the encoding height and .mp4.
     */
    private static final String VIDEO_9 = "http://vcdn.cdn-a.example/ct/video_9_";
    private static final String VIDEO_2 = "http://video.cdn-b.example/video_2_";

    /**
     * Both are set by home; engine is the activity's private adEngine.
     */
    private ActivityController<MainActivity> controller;
    private AdEngine engine;

    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
    }

    @Before
    public void mobileNetwork() {
        // Every test starts on a mobile network unless it switches with network.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private void home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // adEngine is private, so it is read by reflection; the string must match the activity's
        // field name.
        engine = ReflectionHelpers.getField(controller.get(), "adEngine");
    }

    private TrackingVideoView video() {
        // The adPlayer's single view plays both the ads and the content.
        return engine.adPlayer.video;
    }

    private String playing() {
        return shadowOf(video()).getVideoPath();
    }

    /** The tag of the last request handed to the ad SDK. */
    private String adTag() {
        // Reads the adTagUrl field of the last AdsRequest the engine built.
        AdsRequest request = ReflectionHelpers.getField(engine, "request");
        return ReflectionHelpers.getField(request, "adTagUrl");
    }

    private CustomMediaControl control() {
        return engine.adPlayer.getMediaController();
    }

    @Test
    public void requestCountsAViewAndPlaysTheContentAfterTheAdServiceHasNoAd() throws Exception {
        // Each counter is read before home, so the increase can be measured.
        long views9 = server(9, "views"), views2 = server(2, "views"), views25 = server(25, "views");
        home();

        // Opening the home screen counts one view for video 9.
        assertEquals(views9 + 1, server(9, "views"));
        // the data set's ad tag went to the ad SDK, which found no ad: the content plays
        assertEquals("http://ads.example/vast?sz=640x360", adTag());
        assertEquals(VIDEO_9 + "360.mp4", playing());
        assertTrue(video().isPlaying());

        // only the next video is not counted
        engine.doNotCountVideoViewForNextVideo();
        // Completing moves on to video 2, whose count must stay, then to 25, which is counted
        // again, so the skip covers one video only.
        Host.complete(video());
        assertEquals(VIDEO_2 + "360.mp4", playing());
        assertEquals(views2, server(2, "views"));
        Host.complete(video());
        assertEquals(views25 + 1, server(25, "views"));
    }

    @Test
    public void noAdTagOrAnUnreachableAdServicePlaysTheContentAtOnce() throws Exception {
        // A copy of the data file with an empty ads list.
        File data = File.createTempFile("api_data", ".json");
        data.deleteOnExit();
        Map<String, Object> all = SystemUtils.MAPPER.readValue(new File("stubs/api_data.json"), Map.class);
        all.put("ads", new ArrayList<Object>());
        SystemUtils.MAPPER.writeValue(data, all);
        // Starts a second API server on that copy, on port 0.
        Process noAds = new ProcessBuilder("python3", "stubs/api_server.py", "--port", "0", "--data", data.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // The server's first output line carries its port after five characters. Setting
            // http.proxyPort to it sends the app's HTTP requests to this server.
            String line = new BufferedReader(new InputStreamReader(noAds.getInputStream(), StandardCharsets.UTF_8)).readLine();
            System.setProperty("http.proxyPort", line.substring(5).trim());
            home();
            // no tag: the ad SDK is not asked
            assertNull(adTag());
            assertEquals(VIDEO_9 + "360.mp4", playing());
            assertTrue(video().isPlaying());

            // the ad service goes away: the next video still plays
            noAds.destroy();
            noAds.waitFor();
            Host.complete(video());
            assertEquals(VIDEO_2 + "360.mp4", playing());
            assertTrue(video().isPlaying());

            // an answer without an ad list: the next video plays too
            HttpServer noList = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Answers every path with the two bytes {} and no ad list; the declared length of 2
            // must match that body.
            noList.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            noList.start();
            // Requests now go to this server instead.
            System.setProperty("http.proxyPort", String.valueOf(noList.getAddress().getPort()));
            Host.complete(video());
            noList.stop(0);
            // The third video, 25, still plays its 360 file.
            assertEquals("http://vcdn.cdn-a.example/ct/video_25_360.mp4", playing());
        } finally {
            // Kills the process even when an assertion failed and restarts StubApiServer so later
            // tests can use it.
            noAds.destroy();
            StubApiServer.start();
        }
    }

    @Test
    public void contentFollowsTheHdSettingsAndTheNetwork() {
        // On Wi-Fi with HD allowed only there, video 9 starts in 720.
        network(ConnectivityManager.TYPE_WIFI);
        settings(EmunFullHD.ALWAYS, EmunHD.WIFI_ONLY);
        home();
        assertEquals(VIDEO_9 + "720.mp4", playing());

        // Reads video 2 from the activity's list, at index 1, without playing it.
        Video video2 = ((RightList<Video>) ReflectionHelpers.getField(controller.get(), "videos")).get(1);
        // Each row sets full HD, HD and the network, then asks for video 2's file. Full HD with HD
        // allowed picks 1080, HD alone picks 720, and HD not allowed on this network picks 360.
        Object[][] cases = {
                // full HD, HD, Wi-Fi, encoding of video 2
                {EmunFullHD.ALWAYS, EmunHD.ALWAYS, false, "1080"},
                {EmunFullHD.ALWAYS, EmunHD.WIFI_ONLY, true, "1080"},
                {EmunFullHD.ALWAYS, EmunHD.WIFI_ONLY, false, "360"},
                {EmunFullHD.ALWAYS, EmunHD.NEVER, true, "360"},
                {EmunFullHD.NEVER, EmunHD.ALWAYS, false, "720"},
                {EmunFullHD.NEVER, EmunHD.WIFI_ONLY, true, "720"},
                {EmunFullHD.NEVER, EmunHD.WIFI_ONLY, false, "360"},
                {EmunFullHD.NEVER, EmunHD.NEVER, true, "360"},
        };
        for (Object[] c : cases) {
            settings((EmunFullHD) c[0], (EmunHD) c[1]);
            network((Boolean) c[2] ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
            // The message names the row that failed.
            assertEquals(c[0] + " " + c[1] + " " + c[2], VIDEO_2 + c[3] + ".mp4", engine.adPlayer.extractUrlFromVideo(video2));
        }

        // a video without encodings: nothing new is played
        Video none = new Video();
        none.setId(2);
        none.setName("ohne Kodierung");
        none.setVideoEncodings(new RightList<VideoEncoding>());
        engine.requestAd(none, 0);
        Host.settle();
        assertEquals(VIDEO_9 + "720.mp4", playing());
    }

    @Test
    public void preparedShowsTheDurationAndALivestreamCallsItsImpression() throws Exception {
        // Read before home, since video 25 is reached only later.
        long impressions = server(25, "impressions");
        home();
        // The spinner shows until the first prepare.
        assertEquals(View.VISIBLE, engine.getAdSpinner().getVisibility());
        Host.prepare(video(), 150000);
        assertEquals(View.GONE, engine.getAdSpinner().getVisibility());
        // The progress maximum is the duration in milliseconds, and 150000 ms is shown as 02:30.
        assertEquals(150000, control().getProgressBar().getMax());
        assertEquals("02:30", control().getNotWatchedTime().getText().toString());
        // No impression yet, since video 9 is not the livestream.
        assertEquals(impressions, server(25, "impressions"));

        // Two ends move past videos 9 and 2 to livestream 25.
        Host.complete(video());
        Host.complete(video());
        // Prepared, the livestream shows infinity as its remaining time and calls its impression
        // URL once.
        Host.prepare(video(), 2400000);
        assertEquals("\u221E", control().getNotWatchedTime().getText().toString());
        assertEquals(impressions + 1, server(25, "impressions"));
    }

    @Test
    public void controlsPlayPauseSeekCountTheWatchedTimeAndCompleteOncePerContent() {
        home();
        Host.prepare(video(), 150000);
        // Pause and play swap which of the two buttons is visible.
        View play = control().findViewById(R.id.btn_play), pause = control().findViewById(R.id.btn_pause);
        pause.performClick();
        assertFalse(video().isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        assertTrue(video().isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());

        // Half of 150000 ms seeks to 75000.
        drag(control().getProgressBar(), 0.5f);
        assertEquals(75000, video().getCurrentPosition());

        // the decoder plays on; the watched time follows each second while the screen is started
        video().seekTo(81000);
        // One second on the main looper lets the per-second update read 81000, shown as 01:21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:21", control().getWatchedTime().getText().toString());
        assertEquals(81000, control().getProgressBar().getProgress());

        // the end reported twice loads one next video, not two
        MediaPlayer.OnCompletionListener end = shadowOf(video()).getOnCompletionListener();
        // Two reported ends lead to a single next video, 2.
        end.onCompletion(new MediaPlayer());
        end.onCompletion(new MediaPlayer());
        Host.settle();
        assertEquals("Drachenfeuer III – Trailer", ((TextView) controller.get().findViewById(R.id.txt_title)).getText().toString());

        // stopped, the watched time stands still
        controller.pause().stop();
        video().seekTo(95000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:21", control().getWatchedTime().getText().toString());
    }

    @Test
    public void leavingKeepsThePositionAndComingBackStartsFromIt() {
        home();
        Host.prepare(video(), 150000);
        // Seeks to 75000, the position that must come back later.
        drag(control().getProgressBar(), 0.5f);
        // The video playing now, read from the activity's private field.
        Video video9 = ReflectionHelpers.getField(controller.get(), "currentVideo");

        // as a playlist does when its tab is left and opened again
        engine.onStop();
        // Overwriting the player resets its position to 0.
        engine.onOverwritePlayer();
        assertEquals(0, video().getCurrentPosition());
        // With the extra true argument, the next prepare restores 75000.
        engine.requestAd(video9, 0, true);
        engine.onStart();
        Host.settle();
        Host.prepare(video(), 150000);
        assertEquals(75000, video().getCurrentPosition());
        assertTrue(video().isPlaying());

        // sought once: a later prepare keeps where the video is
        drag(control().getProgressBar(), 0.1f);
        // The saved position applies once; the drag's 15000 (0.1 of 150000) holds through the next
        // prepare.
        Host.prepare(video(), 150000);
        assertEquals(15000, video().getCurrentPosition());
    }

    @Test
    public void eachPauseResumesAtItsOwnPositionAndTheNextVideoAtItsOwn() {
        home();
        Host.prepare(video(), 150000);
        video().seekTo(65000);
        // Each pause and resume keeps the latest position, not the first one saved.
        controller.pause().resume();
        assertEquals(65000, video().getCurrentPosition());
        video().seekTo(128000);
        controller.pause().resume();
        assertEquals(128000, video().getCurrentPosition());

        // Video 2 then keeps its own 76000, not video 9's.
        Host.complete(video());
        Host.prepare(video(), 132000);
        video().seekTo(76000);
        controller.pause().resume();
        assertEquals(VIDEO_2 + "360.mp4", playing());
        assertEquals(76000, video().getCurrentPosition());

        // a mid-roll ad paused with the screen goes on as the ad
        engine.onAdEvent(new AdEvent(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED));
        // The player switches to the ad's path, and resuming must keep playing the ad rather than
        // the content.
        engine.adPlayer.loadAd("http://ads.example/midroll.mp4");
        engine.adPlayer.playAd();
        controller.pause().resume();
        assertEquals("http://ads.example/midroll.mp4", playing());
    }

    private static void network(int type) {
        // Makes a connected network of the given type active on the shadow ConnectivityManager;
        // the encoding choice reads this.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void settings(EmunFullHD fullHD, EmunHD hd) {
        // Changes the static settings object directly; it applies to the next encoding choice.
        SystemUtils.SETTINGS.setFullHD(fullHD);
        SystemUtils.SETTINGS.setHd(hd);
    }

    /** A tap at the given fraction of the bar's width, as a finger that drags there lets go. */
    private static void drag(SeekBar bar, float fraction) {
        // Lays the bar out with exactly 1000 pixels between its paddings, so 0.5 gives x = left
        // padding + 500, half of the maximum.
        bar.layout(0, 0, bar.getPaddingLeft() + 1000 + bar.getPaddingRight(), 40);
        float x = bar.getPaddingLeft() + 1000 * fraction;
        long now = SystemClock.uptimeMillis();
        // Down and then up at the same point, 50 ms apart, count as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 20, 0));
    }

    /** A field of the video as the server holds it now. */
    private static long server(long id, String field) throws Exception {
        // Asks the API for this one video over HTTP.
        HttpURLConnection c = (HttpURLConnection) new URL("http://pubapi-service.example/pubapi/pubvideos?videoIdList=" + id).openConnection();
        try (InputStream in = c.getInputStream()) {
            // path() turns a missing field into a missing node, which reads as 0; the try closes
            // the stream.
            return SystemUtils.MAPPER.readTree(in).get("Video").get(0).path(field).getLongValue();
        }
    }
}
