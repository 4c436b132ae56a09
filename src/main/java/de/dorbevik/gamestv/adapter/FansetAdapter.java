/*
 * Lists fansets as checkable rows, and checks on the parent ListView the row whose id equals the
 * fanset id saved in SystemUtils.SETTINGS.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.entities.Fanset;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.List;

public class FansetAdapter extends ArrayAdapter<Fanset> {
	public static final String TAG = FansetAdapter.class.getSimpleName();
	
	public FansetAdapter(Context context, int resource, List<Fanset> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		CheckedTextView v = (CheckedTextView) View.inflate(getContext(), R.layout.item_list_settings, null);
		Fanset f = getItem(position);
		
		// Checking goes through the parent, so parent must be a ListView; rows are only checked
		// here, never unchecked.
		if(SystemUtils.SETTINGS.getFansetID() == f.getId())
			((ListView)parent).setItemChecked(position, true);
		v.setText(f.getName());
		
		// Rows are as wide as the parent and a fifth of its height less 5 px, e.g. a 500 px tall
		// list gives 95 px rows.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight()/5-5);
		v.setLayoutParams(lp);
		return v;
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	
}
