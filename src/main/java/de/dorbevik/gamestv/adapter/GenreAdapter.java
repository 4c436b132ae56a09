/*
 * Lists genres as checkable rows, checking on the parent ListView each genre whose id is among the
 * genre ids saved in SystemUtils.SETTINGS. Rows are inflated fresh on every call and sized to a
 * fifth of the list's height.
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
import de.dorbevik.gamestv.entities.Genre;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.List;

public class GenreAdapter extends ArrayAdapter<Genre> {
	
	
	public GenreAdapter(Context context, int resource, List<Genre> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		CheckedTextView v = (CheckedTextView)View.inflate(getContext(), R.layout.item_list_settings, null);
		
		Genre g = getItem(position);
		v.setText(g.getName());
		
		// Several rows can be checked, one per saved id; the cast requires the parent to be a
		// ListView.
		if(SystemUtils.SETTINGS.getGenreIDs().contains(g.getId())) {
			((ListView)parent).setItemChecked(position, true);
		}
		
		// Row height is a fifth of the list's height less 5 px, e.g. a 400 px list gives 75 px
		// rows.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight()/5-5);
		v.setLayoutParams(lp);
		
		return v;
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
}
