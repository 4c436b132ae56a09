/*
 * Platform filter page inside FragmentMainChannelSettings: a multiple-choice list of five fixed
 * platforms where each tap adds or removes the row id in SETTINGS.getPlatformIDs, then saves the
 * settings and marks the tutorial as shown. A tutorial overlay appears only on a fully
 * unconfigured visit and is hidden by tapping it.
 */
package de.dorbevik.gamestv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.PlatformAdapter;
import de.dorbevik.gamestv.entities.Platform;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

public class FragmentPlatforms extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = FragmentPlatforms.class.getSimpleName();
	private ListView listView;
	private Context context;
	private RightList<Platform> platforms;
	private View imgTutorial;

	public FragmentPlatforms() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// show the tutorial overlay only while nothing is configured yet
		if (SystemUtils.SETTINGS.getPlatformIDs().size() == 0
				&& SystemUtils.SETTINGS.getLength() == null
				&& SystemUtils.SETTINGS.getFansetID() == 0
				&& SystemUtils.SETTINGS.getGenreIDs().size() == 0
				&& !((FragmentMainChannelSettings) getParentFragment())
						.isClickedOnce()) {
			// Only looked up here, so imgTutorial stays null when the overlay is not shown;
			// onClick reads it only for a click on this very view.
			imgTutorial = view.findViewById(R.id.img_tutorial);
			imgTutorial.setVisibility(View.VISIBLE);
			imgTutorial.setOnClickListener(this);
		}
		listView = (ListView) view.findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.img_bottom).setOnClickListener(this);
		// This order sets the list positions; the row ids handed to onItemClick come from
		// PlatformAdapter.
		platforms = RightList.asRightList(Platform.PLAY_STATION, Platform.XBOX,
				Platform.PC, Platform.WIIU, Platform.MOBILE);

		listView.setAdapter(new PlatformAdapter(context,
				R.layout.item_list_settings, platforms));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bottom:
			// The bottom image acts as Back and closes this page through the activity.
			getActivity().onBackPressed();
			break;
		case R.id.img_tutorial:
			imgTutorial.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RightList<Long> ids = SystemUtils.SETTINGS.getPlatformIDs();
		// In multiple-choice mode the list toggles the row's check by itself, so when the id was
		// already stored the row is forced unchecked to match the removal; for example ids [1, 3]
		// and a tap on row id 3 leave [1].
		if (SystemUtils.SETTINGS.getPlatformIDs().contains(id)) {
			listView.setItemChecked(position, false);
			ids.remove(id);
			SystemUtils.SETTINGS.setPlatformIDs(ids);
		} else {
			ids.add(id);
			SystemUtils.SETTINGS.setPlatformIDs(ids);
		}
		SystemUtils.setShowedTutorial(getActivity());
		SystemUtils.saveSettings(getActivity());

		AnalyticUtils.analyticTrackConfiguren();
	}
}
