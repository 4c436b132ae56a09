/*
 * Lists the apps in a ResolveInfo list, showing each one's label and icon as loaded through the
 * given PackageManager.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorbevik.gamestv.R;

import java.util.List;

public class ShareAdapter extends ArrayAdapter<ResolveInfo> {

	/**
	 * Used to load each entry's label and icon.
	 */
	private PackageManager packageManager = null;
	private LayoutInflater inflater;
	
	public ShareAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
		super(context, R.layout.share_list_item, apps);
		this.packageManager = pm;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// convertView is ignored, so every call inflates a new row and loads label and icon again.
		View v = inflater.inflate(R.layout.share_list_item, null);

		// label
		TextView lbl = (TextView) v.findViewById(R.id.txt_label);
		lbl.setText(getItem(position).loadLabel(packageManager));

		// Icon
		ImageView i = (ImageView) v.findViewById(R.id.img_icon);
		i.setImageDrawable(getItem(position).loadIcon(packageManager));
		
		return v;
	}
}
