/*
 * Builds the channel-configuration screen as a tab bar of four child fragments: platforms, genres,
 * length and fansets. The tab host runs on the child fragment manager and swaps each page into the
 * realtabcontent container. Each tab header is a small inflated view with a title and an icon.
 * Once the user switches tabs, a flag flips that callers can read through isClickedOnce. Page-view
 * tracking for the configure screen starts in onResume and ends in both onPause and onStop.
 */
package de.dorbevik.gamestv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.utils.AnalyticUtils;

public class FragmentMainChannelSettings extends Fragment implements TabHost.OnTabChangeListener {

  private static final String TAG = FragmentMainChannelSettings.class.getSimpleName();
  /**
   * Set from the hosting activity in onCreate, before onCreateView runs, so buildTab can inflate
   * with it.
   */
  private Context context;
  private FragmentTabHost mTabHost;
  /**
   * Starts false and nothing here resets it, so after the first reported tab change it stays true
   * for the life of this instance.
   */
  private boolean clickedOnce = false;

  /**
   * Create new instance of {@link FragmentMainChannelSettings}
   * 
   * @return new instance
   */
  public static FragmentMainChannelSettings newInstance() {
    FragmentMainChannelSettings f = new FragmentMainChannelSettings();
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main_channel_settings, null);

    mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
    // setup must run before any addTab; it binds the host to the child fragment manager and the
    // container that the tab fragments are placed in.
    mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

    // The tag string becomes the tab id that onTabChanged receives, and the host creates the given
    // fragment class with null arguments.
    mTabHost.addTab(mTabHost.newTabSpec("platform").setIndicator(buildTab(getString(R.string.platform), R.drawable.platform_selector)),
            FragmentPlatforms.class, null);

    mTabHost.addTab(mTabHost.newTabSpec("ganre").setIndicator(buildTab(getString(R.string.genre), R.drawable.genre_selector)), FragmentGenres.class,
            null);

    mTabHost.addTab(mTabHost.newTabSpec("length").setIndicator(buildTab(getString(R.string.length), R.drawable.length_selector)), FragmentLength.class,
            null);

    mTabHost.addTab(mTabHost.newTabSpec("fansets").setIndicator(buildTab(getString(R.string.fansets), R.drawable.fansets_selector)),
            FragmentFansets.class, null);

    // Registered only after all tabs are added, so the first tab's automatic selection while
    // adding is not reported and does not set clickedOnce.
    mTabHost.setOnTabChangedListener(this);

    return view;
  }

  /**
   * Inflates tab_settings on its own, with no parent, then fills in the title text and icon
   * resource; the result is used as the tab's indicator view.
   */
  private View buildTab(String name, int rsid) {
    View view = View.inflate(context, R.layout.tab_settings, null);
    ((TextView) view.findViewById(R.id.txt_tab_title)).setText(name);
    ((ImageView) view.findViewById(R.id.img_tab)).setImageResource(rsid);
    return view;
  }

  @Override
  public void onPause() {
    // Both onPause and onStop close the same page name that onResume opened.
    AnalyticUtils.analyticTrackEnd("PageView_ConfigureMyChannel");

    super.onPause();
  }

  @Override
  public void onResume() {
    AnalyticUtils.analyticTrack("PageView_ConfigureMyChannel");

    super.onResume();
  }

  @Override
  public void onStop() {
    AnalyticUtils.analyticTrackEnd("PageView_ConfigureMyChannel");
    super.onStop();
  }

  @Override
  public void onTabChanged(String tabId) {
    clickedOnce = true;
  }

  /**
   * Tells the caller whether the user has changed tabs at least once since this instance was
   * created.
   */
  public boolean isClickedOnce() {
    return clickedOnce;
  }
  
}
