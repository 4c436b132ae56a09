/*
 * Shows channels in a list, keeping only those whose isVisibleOnChannelList is true. Each row is
 * built fresh in getView. Channels with a background image URL get an image-only layout loaded
 * through the shared image loader with placeholder options. The others get a text layout with
 * icon, name and description.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends ArrayAdapter<Channel> {
	private static final String TAG = ChannelsAdapter.class.getSimpleName();
	private DisplayImageOptions options;
	private boolean isMdpi = false;
	private boolean isTablet = false;
	
	public ChannelsAdapter(Context context, int resource, List<Channel> objects) {
		// The filtered copy, not the caller's list, backs the adapter, so later changes to the
		// caller's list are not seen here.
		super(context, resource, getChannelListChannels(objects));
		isMdpi = context.getResources().getBoolean(R.bool.is_mdpi);
		isTablet = context.getResources().getBoolean(R.bool.is_tablet);
		// The item_bg drawable shows while loading, on failure and for an empty URI, and images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.item_bg)
		.showImageForEmptyUri(R.drawable.item_bg)
		.showImageOnLoading(R.drawable.item_bg)
		.build();
	}

	private static List<Channel> getChannelListChannels(List<Channel> objects) {
		List<Channel> channels = new ArrayList<Channel>();
		for(Channel c: objects)
			if(c.isVisibleOnChannelList())
				channels.add(c);
		return channels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Channel channel = getItem(position);
		View v;
		if(channel.getImageBackgroundURL() != null) {
			v = View.inflate(getContext(), R.layout.item_channel_image, null);

			ImageAware iw = new ImageViewAware(((ImageView)v.findViewById(R.id.img_channel)), false);
			if(channel.getImageBackgroundURL() != null) {
				if(isTablet) {
					SystemUtils.IMAGELOADER.displayImage(channel.getImageBackgroundURL(), iw, options);
				} else {
					// Off tablets every "large" in the URL becomes "medium", e.g. a URL ending in
					// large.jpg loads medium.jpg.
					SystemUtils.IMAGELOADER.displayImage(channel.getImageBackgroundURL().replace("large", "medium"), iw, options);
				}
			}
			
		} else {
			v = View.inflate(getContext(), R.layout.item_channel, null);
			ImageAware iw = new ImageViewAware(((ImageView)v.findViewById(R.id.img_channel)), false);
			// This load passes no options, so the loader's defaults apply instead of the item_bg
			// placeholders.
			SystemUtils.IMAGELOADER.displayImage(channel.getImageURL(), iw);
			((TextView)v.findViewById(R.id.txt_name)).setText(channel.getName());
			((TextView)v.findViewById(R.id.txt_description)).setText(channel.getDescription());
		}

		return v;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}


}
