/*
 * Builds one row per EnumLength value in ordinal order, so a row's position equals the enum's
 * ordinal. That link checks the saved choice when the screen opens and turns a tapped row back
 * into a value. Each tap updates the shared settings, marks the tutorial as shown, saves, and logs
 * the new configuration. The bottom image acts as a back button.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.entities.EnumLength;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list where at most one longest runtime is chosen. The choice is stored in
 * SystemUtils.SETTINGS, and null means none.
 */
public class FragmentLength extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        // In single-choice mode the list unchecks the previous row by itself when another is
        // tapped, so onItemClick only has to handle clearing.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.img_bottom).setOnClickListener(this);

        List<String> names = new ArrayList<String>();
        for (EnumLength length : EnumLength.values()) {
            names.add(getString(length.getNameRes()));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_list_settings, names));
        // With no saved length, no row is checked. Otherwise the ordinal picks the row: MINUTES_20
        // has ordinal 2 and checks the third row.
        if (SystemUtils.SETTINGS.getLength() != null) {
            listView.setItemChecked(SystemUtils.SETTINGS.getLength().ordinal(), true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row already chosen clears the choice; any other row replaces it.
        EnumLength length = EnumLength.values()[position];
        // Example: with MINUTES_10 saved, tapping row 1 sets the length to null, and tapping row 3
        // stores MINUTES_30.
        if (SystemUtils.SETTINGS.getLength() == length) {
            // In single-choice mode a tap leaves the row checked, so it is unchecked here to match
            // the cleared setting.
            listView.setItemChecked(position, false);
            SystemUtils.SETTINGS.setLength(null);
        } else {
            SystemUtils.SETTINGS.setLength(length);
        }
        // Any change made on this screen counts as the tutorial having been seen.
        SystemUtils.setShowedTutorial(getActivity());
        // Saving comes after the change, so the stored JSON holds the new length.
        SystemUtils.saveSettings(getActivity());

        // Runs after saving, so the logged values are the ones just stored.
        AnalyticUtils.analyticTrackConfiguren();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_bottom) {
            getActivity().onBackPressed();
        }
    }
}
