/*
 * Hosts four swipeable pages under action-bar tabs (channels, main channel, favorites, options),
 * each a RootFragmentNew with its own child fragment back stack. onCreate builds the page list,
 * optionally picking a start tab from the channel_id extra, and wires pager and tabs so each
 * follows the other. Page changes stop video and analytics on the page left and start them on the
 * page entered. Back, tab reselect and the main channel image push or pop the current page's child
 * back stack while orientation and the bar's title or image are set per tab. Push extras arriving
 * by onNewIntent end in a channel or video list shown on the first page.
 */
package de.dorbevik.gamestv.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.bratetra.bratetra.collections.Predicate;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.SectionsPagerAdapter;
import de.dorbevik.gamestv.custom.CustomViewPager;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.fragments.FragmentAnalyticInterface;
import de.dorbevik.gamestv.fragments.FragmentChannelVideos;
import de.dorbevik.gamestv.fragments.FragmentChannels;
import de.dorbevik.gamestv.fragments.FragmentChannelsList;
import de.dorbevik.gamestv.fragments.FragmentFavorites;
import de.dorbevik.gamestv.fragments.FragmentMainChannel;
import de.dorbevik.gamestv.fragments.FragmentMainChannelSettings;
import de.dorbevik.gamestv.fragments.FragmentMainChannelVideos;
import de.dorbevik.gamestv.fragments.FragmentOptions;
import de.dorbevik.gamestv.fragments.FragmentPlayerInterface;
import de.dorbevik.gamestv.fragments.RootFragmentNew;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabsActivity extends FacebookShareDialogActivity implements ActionBar.TabListener, View.OnClickListener {
    private static final String TAG = TabsActivity.class.getSimpleName();
    private ActionBar actionBar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    private ActionBar.LayoutParams lp;
    /**
     * Index of the page last selected; onPageSelected reads it to stop that page's player and
     * analytics, then stores the new index.
     */
    private int previousPosition = 0;
    /**
     * Pages in tab order: index i is tab i and pager item i, and the adapter is built from this
     * list.
     */
    private List<RootFragmentNew> fragments;
    private View viewGreenLine;
    private ImageView imgMainChannel;
    private TextView txtTitle;
    /**
     * Public and static, so it is read without an instance and shared by every instance; true from
     * onCreate until onDestroy.
     */
    public static boolean active = false;
    /**
     * False until tab 0 has been selected once; before that, selecting tab 0 forces portrait
     * without looking at its back stack.
     */
    private boolean isTabsInited = false;
    /**
     * Tab index to jump to one second after onCreate; 0 means stay on the first tab.
     */
    private int scrollToTabAfterInit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        setContentView(R.layout.activity_tabs);

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bg));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setCustomView(R.layout.actionbar_default);
        txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        imgMainChannel = (ImageView) actionBar.getCustomView().findViewById(R.id.img_main_channel);
        imgMainChannel.setOnClickListener(this);
        actionBar.getCustomView().findViewById(R.id.img_search).setOnClickListener(this);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        viewGreenLine = findViewById(R.id.view_green_line);

        fragments = new ArrayList<>();
        // Only the first page depends on the extra; pages 1 to 3 are always main channel,
        // favorites and options.
        if(getIntent().hasExtra("channel_id")) {
            Bundle extras = getIntent().getExtras();
            // Read with getInt, widened to long for the channel factory, then narrowed back to int
            // for the switch.
            long channelId = extras.getInt("channel_id");

            // Ids 8 and 13 give the plain channels page; 14, 15 and 16 also give it but set a tab
            // to jump to, e.g. 15 ends on tab 2. Any other id opens the channels page on that
            // channel.
            switch ((int) channelId) {
                case 8:
                    RootFragmentNew fragmentUninteressant = FragmentChannels.newInstance();
                    fragments.add(fragmentUninteressant);
                    break;
                case 13:
                    RootFragmentNew fragmentNimmDeinGameMit = FragmentChannels.newInstance();
                    fragments.add(fragmentNimmDeinGameMit);
                    break;
                case 14:
                    RootFragmentNew fragmentBestenliste = FragmentChannels.newInstance();
                    fragments.add(fragmentBestenliste);
                    scrollToTabAfterInit = 1;
                    break;
                case 15:
                    RootFragmentNew  fragmentMerklist = FragmentChannels.newInstance();
                    fragments.add(fragmentMerklist);
                    scrollToTabAfterInit = 2;
                    break;
                case  16:
                    RootFragmentNew fragmentKategorien = FragmentChannels.newInstance();
                    fragments.add(fragmentKategorien);
                    scrollToTabAfterInit = 3;
                    break;
                default:
                    String videosIds = null;
                    if(getIntent().hasExtra("videos_ids")) {
                        // videos_ids is optional; null is passed on when it is absent.
                        videosIds = extras.getString("videos_ids");
                    }
                    RootFragmentNew fragmentChannels = FragmentChannels.newInstance(channelId, videosIds);
                    fragments.add(fragmentChannels);
            }

        } else {
            RootFragmentNew fragmentChannels = FragmentChannels.newInstance();
            fragments.add(fragmentChannels);
        }

        RootFragmentNew fragmentMainChannel = FragmentMainChannel.newInstance();
        fragments.add(fragmentMainChannel);

        RootFragmentNew fragmentFavorites = FragmentFavorites.newInstance();
        fragments.add(fragmentFavorites);

        RootFragmentNew  fragmentOptions = FragmentOptions.newInstance();
        fragments.add(fragmentOptions);

        // Brought back from saved state, the manager already holds the pages, and the pager shows
        // those; they take the new ones' places so that the list names the pages on screen.
        for (int i = 0; savedInstanceState != null && i < fragments.size(); i++) {
            // The tag is built from the pager's view id and the page index.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            if (restored != null)
                fragments.set(i, (RootFragmentNew) restored);
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager(), fragments);

        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Stops playback on the page left of the new one when it is not the page just left,
            // stops playback and analytics on the page just left, then starts both on the new
            // page. Example: jumping from 0 to 2 stops page 1's and page 0's players, then starts
            // page 2's. Only each page's last fragment, from getLastFragment, is touched.
            @Override
            public void onPageSelected(int position) {
                // Skipped for position 0, which has no page on its left.
                if (position - 1 >= 0) {
                    if (position - 1 != previousPosition) {
                        Fragment leftFragment = fragments.get(position - 1).getLastFragment();
                        if (leftFragment != null) {
                            if (leftFragment instanceof FragmentPlayerInterface) {
                                ((FragmentPlayerInterface) leftFragment).stopVideo();
                            }
                        }
                    }
                }

                Fragment lastFragment = fragments.get(previousPosition).getLastFragment();
                if(lastFragment != null) {
                    if (lastFragment instanceof FragmentPlayerInterface) {
                        ((FragmentPlayerInterface) lastFragment).stopVideo();
                    }
                    if (lastFragment instanceof FragmentAnalyticInterface) {
                        ((FragmentAnalyticInterface) lastFragment).stopAnalytic();
                    }
                }
                Fragment currentLastFragment = fragments.get(position).getLastFragment();
                if (currentLastFragment != null) {
                    if (currentLastFragment instanceof FragmentPlayerInterface) {
                        ((FragmentPlayerInterface) currentLastFragment).startVideo();
                    }
                    if (currentLastFragment instanceof FragmentAnalyticInterface) {
                        ((FragmentAnalyticInterface) currentLastFragment).startAnalytic();
                    }
                }

                // Must come after the stop calls above, which read the old value.
                previousPosition = position;
                // Keeps the tab bar on the same index as the pager; onTabSelected in turn sets the
                // pager to that index. A tab that is already selected is not selected again, as
                // that would count as a reselect and pop the page's nested screen.
                if (actionBar.getSelectedNavigationIndex() != position) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        });

        // One tab per adapter page; the switch gives text and icon for indexes 0 to 3 only, so a
        // later tab would have neither.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            ActionBar.Tab tab =  actionBar.newTab().setTabListener(this);
            switch (i) {
                case 0:
                    tab.setText(getString(R.string.channels));
                    tab.setIcon(R.drawable.tab_channel_selector);
                    break;
                case 1:
                    tab.setText(getString(R.string.main_channel));
                    tab.setIcon(R.drawable.tab_main_selector);
                    break;
                case 2:
                    tab.setText(getString(R.string.favorites));
                    tab.setIcon(R.drawable.tab_fav_selector);
                    break;
                case 3:
                    tab.setText(getString(R.string.options));
                    tab.setIcon(R.drawable.tab_options_selector);
                    break;
            }
            // Adding the first tab selects it, which runs onTabSelected for tab 0 while
            // isTabsInited is still false.
            actionBar.addTab(tab);
        }

        final Handler handler = new Handler();
        // Delayed by 1000 ms; with scrollToTabAfterInit at 0 nothing moves. Moving the pager also
        // selects the matching tab through onPageSelected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollToTabAfterInit != 0) {
                    mViewPager.setCurrentItem(scrollToTabAfterInit);
                }
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: "+ (intent.getExtras() != null ? intent.getExtras().keySet() : null));
        // Only intents delivered to an already running instance are checked; onCreate does not
        // pass its own intent here.
        checkPushNotification(intent);
    }

    /**
     * Kept as fields because doAction, run later from a dialog button or a delayed runnable, reads
     * them. showChannel keeps its value from an earlier intent when ShowChannel is absent, while
     * showVideos is overwritten each time, possibly with null.
     */
    private int showChannel;
    private String showVideos;
    /**
     * Parses push extras and either acts at once when WATCH_ACTION is present or asks the user
     * first. Any exception while parsing, such as null extras, neither key present, or a
     * ShowChannel that is not an integer, is logged and the intent is ignored.
     */
    private void checkPushNotification(Intent intent) {
        String message = null;
        boolean watchAction;
        try {
            Bundle extras = intent.getExtras();
            if (!extras.containsKey("ShowChannel") && !extras.containsKey("ShowVideos")) {
                throw new IllegalArgumentException();
            }

            if(extras.containsKey("ShowChannel")) {
                showChannel = Integer.parseInt(extras.getString("ShowChannel"));
            }
            showVideos = extras.getString("ShowVideos");

            if(showVideos != null && !showVideos.isEmpty()) {
                // A non-empty video list forces channel 1, e.g. ShowChannel 5 with a non-empty
                // ShowVideos leaves showChannel at 1.
                showChannel = 1;
            }

            if(extras.containsKey("message")) {
                message = extras.getString("message");
            }

            watchAction = extras.containsKey("WATCH_ACTION");

        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
            return;
        }

        if(watchAction) {
            performWatchActionFromNotification();
        } else {
            AlertDialog.Builder adb =new AlertDialog.Builder(this);
            adb.setTitle(getResources().getString(R.string.app_name));
            if(message != null) {
                adb.setMessage(message);
            }
            adb.setPositiveButton("Anschauen", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    performWatchActionFromNotification();
                }});
            // Closing records the response and finishes the whole activity, not just the dialog.
            adb.setNegativeButton("Schließen", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> params = new HashMap<String, String>(1);
                    params.put("action", "close");
                    AnalyticUtils.analyticTrack("PushNotificationUserResponse", params);
                    finish();
                }});
            adb.show();
        }

    }

    /**
     * Records the show response, then runs doAction on the first tab. From another tab it switches
     * the pager to 0 after 200 ms and runs doAction right after, inside the same runnable.
     */
    private void performWatchActionFromNotification() {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("action", "show");
        AnalyticUtils.analyticTrack("PushNotificationUserResponse", params);

        int tabNum = actionBar.getSelectedNavigationIndex();
        if(tabNum > 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(0);
                    doAction();
                }
            }, 200);
        } else {
            doAction();
        }
    }

    /**
     * Works on the selected tab's page, which onPageSelected keeps equal to the pager item.
     */
    private void doAction() {
        int tabNum = actionBar.getSelectedNavigationIndex();

        Fragment fragment = mSectionsPagerAdapter.getItem(tabNum);
        FragmentManager fm = fragment.getChildFragmentManager();
        if(showVideos != null) {
            FragmentChannelVideos fragmentChannelVideos = null;
            // The loop does not stop at a match, so with several FragmentChannelVideos the last
            // one listed is used.
            for (Fragment f : fm.getFragments()) {
                if (f instanceof FragmentChannelVideos) {
                    fragmentChannelVideos = (FragmentChannelVideos) f;
                }
            }
            if(fragmentChannelVideos != null) { // open video backstack
                fragmentChannelVideos.prependVideosAndWatch(showVideos);
            } else { // open list backstack
                // With no video screen open, every FragmentChannelsList on the page is given the
                // ids.
                for (Fragment f : fm.getFragments()) {
                    if (f instanceof FragmentChannelsList) {
                        FragmentChannelsList channelsList = (FragmentChannelsList) f;
                        channelsList.showVideos(showVideos);
                    }
                }
            }
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f instanceof FragmentChannelsList) {
                    FragmentChannelsList channelsList = (FragmentChannelsList) f;
                    // findBy picks the channel in SystemUtils.CHANNELS whose id equals
                    // showChannel, and each FragmentChannelsList on the page is given it.
                    channelsList.showChannel(SystemUtils.CHANNELS.findBy(new Predicate<Channel>() {
                        @Override
                        public boolean apply(Channel item) {
                            return item.getId() == showChannel;
                        }
                    }));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Title text and main channel image share the bar slot; these two helpers keep exactly one of
     * them visible.
     */
    private void showTitleInBar() {
        txtTitle.setVisibility(View.VISIBLE);
        imgMainChannel.setVisibility(View.GONE);
    }

    private void hideTitleInBar() {
        txtTitle.setVisibility(View.GONE);
        imgMainChannel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape turns off swiping between pages and hides the green line; any other
        // orientation restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mViewPager.setSwipeable(false);
            viewGreenLine.setVisibility(View.GONE);
        } else {

            mViewPager.setSwipeable(true);
            viewGreenLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
        switch (tab.getPosition()) {
            case 0:
                // Tab 0 may rotate only with a nested screen open; at its root, and on the first
                // selection during setup, it is held in portrait.
                if (isTabsInited) {
                    Fragment fragment = mSectionsPagerAdapter.getItem(tab.getPosition());
                    FragmentManager fm = fragment.getChildFragmentManager();
                    if (fm.getBackStackEntryCount() > 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                showTitleInBar();
                isTabsInited = true;
                break;
            case 1:
                Fragment fragment = mSectionsPagerAdapter.getItem(tab.getPosition());
                FragmentManager fm = fragment.getChildFragmentManager();
                // Tab 1 is the reverse: its root may rotate and shows the main channel image,
                // while a nested screen is held in portrait with the title.
                if (fm.getBackStackEntryCount() > 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showTitleInBar();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    hideTitleInBar();
                }
                break;
            case 2:
                mSectionsPagerAdapter.getItem(tab.getPosition()).getLastFragment();
                // Tab 2 keeps whatever orientation was requested last.
                showTitleInBar();
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showTitleInBar();
                break;
        }
        // setTitle reads the selected navigation index, which by now is this tab.
        setTitle();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        int tabNum = actionBar.getSelectedNavigationIndex();
        Fragment fragment = mSectionsPagerAdapter.getItem(tabNum);

        if(fragment.isVisible()) {
            FragmentManager fm = fragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home button finishes the activity instead of going back one level.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Pops one level of the current page's child back stack while more than one entry is
        // there; with one entry left it falls to the default back handling. It then restores the
        // root state for the tab: portrait for tab 0, rotation and the main channel image for tab
        // 1; tabs 2 and 3 are left as they are.
        int tabNum = actionBar.getSelectedNavigationIndex();
        Fragment fragment = mSectionsPagerAdapter.getItem(tabNum);
        FragmentManager fm = fragment.getChildFragmentManager();

        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            if(tabNum == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (tabNum == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                hideTitleInBar();
                // Only the first FragmentMainChannelVideos found is made ready. getFragments lists
                // only added fragments, so the pop must have run first.
                fm.executePendingTransactions();
                for (Fragment f : fm.getFragments()) {
                    if(f instanceof FragmentMainChannelVideos) {
                        FragmentMainChannelVideos mainChannelVideos = ((FragmentMainChannelVideos) f);
                        mainChannelVideos.makeItReady();
                        break;
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_main_channel:
                // The image is visible only after hideTitleInBar, which only tab 1 paths call, so
                // the settings screen opens over that page.
                RootFragmentNew fragment = mSectionsPagerAdapter.getItem(actionBar.getSelectedNavigationIndex());
                Fragment mainChannelSettings = FragmentMainChannelSettings.newInstance();
                // Put on the back stack so back or reselecting the tab pops it; replace swaps out
                // whatever content_parent holds.
                fragment.getChildFragmentManager().beginTransaction().replace(R.id.content_parent, mainChannelSettings).addToBackStack("main_back_stack").commit();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showTitleInBar();
                setTitle();
                break;
            case R.id.img_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    public void setTitle() {
        // Uses the current page's own title, falling back to the channels string when it is null;
        // the title view is looked up again before it is set.
        String title = mSectionsPagerAdapter.getItem(actionBar.getSelectedNavigationIndex()).getTitle();
        if(title == null) {
            title = getResources().getString(R.string.channels);
        }
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts after the framework's start and stops before its stop, so
        // it spans only the visible period.
        AnalyticUtils.analyticOnStart(this);
    }

    @Override
    public void onStop() {
        AnalyticUtils.analyticOnStop(this);
        super.onStop();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        onBackPressed(); // Every menu item acts as back navigation
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust session tracking follows the activity's resume and pause.
        Adjust.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
