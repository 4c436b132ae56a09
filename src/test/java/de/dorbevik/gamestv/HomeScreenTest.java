package de.dorbevik.gamestv;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dorbevik.gamestv.activities.MainActivity;
import de.dorbevik.gamestv.start.Host;
import de.dorbevik.gamestv.start.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        StubApiServer.start();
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
}
