/*
 * Root container for the main channel tab. It inflates the shared root layout and hands
 * initFragment a new FragmentMainChannelVideos for the content_parent container. This happens
 * before the base onCreate runs. The title is then set from the main channel string.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dorbevik.gamestv.R;

public class FragmentMainChannel extends RootFragmentNew {

	private static final String TAG = FragmentMainChannel.class.getSimpleName();

	public static FragmentMainChannel newInstance() {
		FragmentMainChannel fragment = new FragmentMainChannel();
		return fragment;
	}

	public FragmentMainChannel() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragments_root, null);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		initFragment(R.id.content_parent, FragmentMainChannelVideos.newInstance());
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.main_channel_config));
	}

}
