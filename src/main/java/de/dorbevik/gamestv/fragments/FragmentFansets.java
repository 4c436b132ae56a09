/*
 * Shows a fixed list of five fansets in a single-choice list and keeps the chosen fanset id in the
 * shared settings. Each tap toggles the choice: tapping the fanset whose id is already stored
 * unchecks it and stores 0, while any other tap stores the tapped item's id. After every tap the
 * tutorial is marked as shown, the settings are saved and an analytics event is sent. The bottom
 * image acts as a back button.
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
import de.dorbevik.gamestv.adapter.FansetAdapter;
import de.dorbevik.gamestv.entities.Fanset;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

public class FragmentFansets extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context context;
    private ListView listView;
    private RightList<Fanset> fansets;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.img_bottom).setOnClickListener(this);

        // The numbers are fanset ids, not list positions; 0 is left free because onItemClick uses
        // it as the value for no fanset chosen.
        fansets = new RightList<>();
        fansets.add(new Fanset(1, "Handheld-H\u00fcpfer"));
        fansets.add(new Fanset(2, "Open-World!"));
        fansets.add(new Fanset(3, "Jäger & Sammler"));
        fansets.add(new Fanset(4, "Test, Test, Test"));
        fansets.add(new Fanset(5, "Grafik-Gourmet"));

        listView.setAdapter(new FansetAdapter(context, R.layout.item_list_settings, fansets));

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Example: with 3 stored, a tap whose item id is 3 clears that row's check and stores 0; a
        // tap with id 5 stores 5, and single-choice mode moves the check to that row.
        if (SystemUtils.SETTINGS.getFansetID() == id) {
            listView.setItemChecked(position, false);
            SystemUtils.SETTINGS.setFansetID(0);
        } else {
            SystemUtils.SETTINGS.setFansetID(id);
        }
        // Saving runs after every tap, so the choice persists even if the user leaves without
        // pressing back.
        SystemUtils.setShowedTutorial(getActivity());
        SystemUtils.saveSettings(getActivity());

        AnalyticUtils.analyticTrackConfiguren();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bottom:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }

    }

}
