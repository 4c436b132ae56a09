/*
 * Shows five fixed game genres in a multiple-choice list and keeps the checked ones as a list of
 * ids in the shared settings. Each tap toggles the tapped item's id in that list and writes the
 * list back. It then marks the tutorial as shown, saves the settings and sends an analytics event.
 * The bottom image acts as a back button.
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
import de.dorbevik.gamestv.adapter.GenreAdapter;
import de.dorbevik.gamestv.entities.Genre;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

public class FragmentGenres extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private ListView listView;
	private RightList<Genre> genres;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings_list, null);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		listView = (ListView) view.findViewById(R.id.list);
		// Multiple choice lets several rows stay checked, matching a settings list that can hold
		// several ids.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.img_bottom).setOnClickListener(this);

		genres = new RightList<Genre>();
		// The numbers are genre ids, not list positions.
		genres.add(new Genre(391, "Action"));
		genres.add(new Genre(476, "Strategie"));
		genres.add(new Genre(393, "Adventure"));
		genres.add(new Genre(466, "Simulation"));
		genres.add(new Genre(460, "Rennspiel"));

		listView.setAdapter(new GenreAdapter(context, R.layout.item_list_settings, genres));
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.img_bottom:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Example: with stored ids [391, 460], a tap whose item id is 460 unchecks the row and
		// leaves [391]; a tap with id 476 adds it, giving [391, 460, 476].
		RightList<Long> ids = SystemUtils.SETTINGS.getGenreIDs();
		if (SystemUtils.SETTINGS.getGenreIDs().contains(id)) {
			listView.setItemChecked(position, false);
			ids.remove(Long.valueOf(id));
			SystemUtils.SETTINGS.setGenreIDs(ids);
		} else {
			ids.add(id);
			SystemUtils.SETTINGS.setGenreIDs(ids);
		}
		
		// Saving runs after every tap, so each change persists without pressing back.
		SystemUtils.setShowedTutorial(getActivity());
		SystemUtils.saveSettings(getActivity());
		
		AnalyticUtils.analyticTrackConfiguren();
	}

}
