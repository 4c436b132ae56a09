/*
 * Options screen that shows the shared SystemUtils.SETTINGS values for HD, Full HD and autoplay as
 * three radio groups and writes each new choice back. onViewCreated finds the views, registers
 * this fragment as the checked-change listener and only then checks the stored buttons, so
 * restoring the state already runs onCheckedChanged, which saves the settings, sends analytics and
 * enables or disables the Full HD choices. Taps on the info text, the store button, credits and
 * license go through onClick; the last two push screens onto the parent RootFragmentNew.
 */
package de.dorbevik.gamestv.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.activities.TestActivty;
import de.dorbevik.gamestv.entities.EmunFullHD;
import de.dorbevik.gamestv.entities.EmunHD;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class FragmentOptionsSettings extends Fragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = FragmentOptionsSettings.class
			.getSimpleName();
	// radio buttons
	private RadioButton radioButtonHDNever, radioButtonHDAlways,
			radioButtonHDOnlyWiFi, radioButtonFullHDAlways,
			radioButtonFullHDNever, radioButtonAutoplayAlways,
			radioButtonAutoplayNever, radioButtonAutoplayInChannel;
	private RadioGroup radioGroupHD, radioGroupFullHD, radioGroupAutoplay;
	/**
	 * Taps on the info text since this instance was created; set back to 0 each time the test
	 * screen opens.
	 */
	private int clickedTimes = 0;

	public FragmentOptionsSettings() {
	}

	public static FragmentOptionsSettings newInstance() {
		FragmentOptionsSettings fragment = new FragmentOptionsSettings();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// layout root.
		View view = inflater.inflate(R.layout.fragment_options_setttings, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		radioGroupHD = (RadioGroup) view.findViewById(R.id.radio_group_hd);
		radioGroupHD.setOnCheckedChangeListener(this);
		radioGroupFullHD = (RadioGroup) view
				.findViewById(R.id.radio_group_full_hd);
		radioGroupFullHD.setOnCheckedChangeListener(this);
		radioGroupAutoplay = (RadioGroup) view
				.findViewById(R.id.radio_group_autoplay);
		radioGroupAutoplay.setOnCheckedChangeListener(this);
		radioButtonFullHDAlways = (RadioButton) view
				.findViewById(R.id.full_hd_always);
		radioButtonFullHDNever = (RadioButton) view
				.findViewById(R.id.full_hd_never);
		radioButtonHDAlways = (RadioButton) view.findViewById(R.id.hd_always);
		radioButtonHDNever = (RadioButton) view.findViewById(R.id.hd_never);
		radioButtonHDOnlyWiFi = (RadioButton) view
				.findViewById(R.id.hd_only_wifi);
		radioButtonAutoplayAlways = (RadioButton) view
				.findViewById(R.id.autoplay_always);
		radioButtonAutoplayNever = (RadioButton) view
				.findViewById(R.id.autoplay_never);
		radioButtonAutoplayInChannel = (RadioButton) view
				.findViewById(R.id.autoplay_in_channel);

		// The listeners are already set, so each setChecked here calls onCheckedChanged; for NEVER
		// that also disables both Full HD buttons before the Full HD group is restored below.
		switch (SystemUtils.SETTINGS.getHd()) {
		case ALWAYS:
			radioButtonHDAlways.setChecked(true);
			break;
		case NEVER:
			radioButtonHDNever.setChecked(true);
			break;
		case WIFI_ONLY:
			radioButtonHDOnlyWiFi.setChecked(true);
			break;
		}

		switch (SystemUtils.SETTINGS.getFullHD()) {
		case ALWAYS:
			radioButtonFullHDAlways.setChecked(true);
			break;
		case NEVER:
			radioButtonFullHDNever.setChecked(true);
			break;
		}

		switch (SystemUtils.SETTINGS.getAutoplay()) {
		case ALWAYS:
			radioButtonAutoplayAlways.setChecked(true);
			break;
		case NEVER:
			radioButtonAutoplayNever.setChecked(true);
			break;
		case IN_CHANNEL:
			radioButtonAutoplayInChannel.setChecked(true);
			break;
		}

		TextView txtInfo = (TextView) view.findViewById(R.id.txt_info_hide);
		txtInfo.setOnClickListener(this);
		TextView txtVersion = (TextView) view.findViewById(R.id.txt_version);
		try {
			PackageInfo pInfo = getActivity()
					.getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0);
			// For example, versionName 2.1 and versionCode 21 give "Version 2.1 (21)"; if the
			// package lookup fails, the text from the layout stays.
			txtVersion.setText("Version " + pInfo.versionName + " ("
					+ pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		view.findViewById(R.id.btn_go_to_google_play).setOnClickListener(this);
		view.findViewById(R.id.btn_credits).setOnClickListener(this);
		view.findViewById(R.id.btn_license).setOnClickListener(this);

		((RootFragmentNew) getParentFragment()).setTitle(getResources()
				.getString(R.string.options));
		((TabsActivity) getActivity()).setTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_info_hide:
			// hidden test screen after several taps on the info text
			clickedTimes++;
			// The eighth tap opens TestActivty and resets the count, so the next tap starts again
			// at 1.
			if (clickedTimes >= 8) {
				clickedTimes = 0;
				startActivity(new Intent(getActivity(), TestActivty.class));
			}
			break;
		case R.id.btn_go_to_google_play:
			AnalyticUtils.analyticTrack("RateAction");

			// Try Google play
			String appPackageName = getActivity().getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName));
			// NO_HISTORY keeps the store activity out of the history stack once the user leaves
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No store app: the store's web page instead
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
			break;
		// Credits and license open inside the parent, which must be a RootFragmentNew or the cast
		// throws ClassCastException.
		case R.id.btn_credits:
			((RootFragmentNew) getParentFragment())
					.pushFragmentWithAnimation(FragmentOptionsCredits
							.newInstance());
			break;
		case R.id.btn_license:
			((RootFragmentNew) getParentFragment())
					.pushFragmentWithAnimation(FragmentOptionsLicense
							.newInstance());
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Runs for user taps and for the setChecked calls in onViewCreated; in both cases the
		// settings are saved and tracked afterwards.
		if (group.getId() == R.id.radio_group_hd) {
			switch (checkedId) {
			case R.id.hd_always:
				radioButtonFullHDNever.setEnabled(true);
				radioButtonFullHDAlways.setEnabled(true);
				SystemUtils.SETTINGS.setHd(EmunHD.ALWAYS);
				break;
			case R.id.hd_only_wifi:
				radioButtonFullHDNever.setEnabled(true);
				radioButtonFullHDAlways.setEnabled(true);
				SystemUtils.SETTINGS.setHd(EmunHD.WIFI_ONLY);
				break;
			// Full HD cannot be picked without HD: both Full HD buttons are disabled, but their
			// checked state and the stored Full HD value stay as they were.
			case R.id.hd_never:
				radioButtonFullHDNever.setEnabled(false);
				radioButtonFullHDAlways.setEnabled(false);
				SystemUtils.SETTINGS.setHd(EmunHD.NEVER);
				break;
			}
		} else if (group.getId() == R.id.radio_group_full_hd) {
			switch (checkedId) {
			case R.id.full_hd_always:
				SystemUtils.SETTINGS.setFullHD(EmunFullHD.ALWAYS);
				break;
			case R.id.full_hd_never:
				SystemUtils.SETTINGS.setFullHD(EmunFullHD.NEVER);
				break;
			}
		} else if (group.getId() == R.id.radio_group_autoplay) {
			switch (checkedId) {
			case R.id.autoplay_always:
				SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.ALWAYS);
				break;
			case R.id.autoplay_in_channel:
				SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.IN_CHANNEL);
				break;
			case R.id.autoplay_never:
				SystemUtils.SETTINGS.setAutoplay(EnumAutoplay.NEVER);
				break;
			}
		}

		// Reached for every group change, also when checkedId matches no case (for example -1 when
		// a group is cleared), which then saves and tracks unchanged values.
		SystemUtils.saveSettings(getActivity());

		Map<String, String> params = new HashMap<String, String>();
		// Only the HD and Full HD values are sent; an autoplay change still sends this event,
		// carrying just those two.
		params.put("hd", SystemUtils.SETTINGS.getHd().toString());
		params.put("fullHd", SystemUtils.SETTINGS.getFullHD().toString());
		AnalyticUtils.analyticTrack("OptionsSet", params);
	}

	@Override
	public void onResume() {
		// Opens the page-view event that analyticTrackEnd closes in onPause, so each resume is
		// paired with a pause.
		AnalyticUtils.analyticTrack("PageView_Options");
		super.onResume();
	}

	@Override
	public void onPause() {
		AnalyticUtils.analyticTrackEnd("PageView_Options");
		super.onPause();
	}
}
