/*
 * Pager adapter that shows two channel tiles per page, top and bottom, from a list of item pairs,
 * with two pages visible side by side. instantiateItem inflates a page, loads the image of each
 * item present, and wires clicks that log an analytics event and open TabsActivity for that
 * channel. destroyItem removes the page view, which is also the key object compared in
 * isViewFromObject.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.entities.PagerItem;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class PagerChannelsAdapter extends PagerAdapter {
	private static final String TAG = PagerChannelsAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Either half of a pair may be null; that half of the page then gets no tag, listener or
	 * image.
	 */
	private RightList<Pair<PagerItem, PagerItem>> itemPairs;
	private DisplayImageOptions options;
	private boolean isMdpi = false;
	
	public PagerChannelsAdapter(RightList<Pair<PagerItem, PagerItem>> channelsPairs, Context context) {
		itemPairs = channelsPairs;
		this.context = context;
		// On mdpi screens image URLs have "large" replaced by "small".
		isMdpi = context.getResources().getBoolean(R.bool.is_mdpi);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public int getCount() {
		return itemPairs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new page view is inflated per call, and the view itself is returned as the page key.
		View v = View.inflate(context, R.layout.item_channels_pager, null);
		final PagerItem topItem = itemPairs.get(position).first;
		ImageAware iw = null;

		if(topItem != null) {
			View containerTop = v.findViewById(R.id.container_top);
			// The tag holds the item id, but clicks use the captured final item rather than the
			// tag.
			containerTop.setTag(topItem.getId());
			containerTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemClick(topItem);
				}
			});

			iw = new ImageViewAware(((ImageView)v.findViewById(R.id.img_top)), false);
			if(topItem.getImageUrl() != null) {
				if(isMdpi) {
					SystemUtils.IMAGELOADER.displayImage(topItem.getImageUrl().replace("large", "small"), iw, options);
				} else {
					SystemUtils.IMAGELOADER.displayImage(topItem.getImageUrl(), iw, options);
				}
			}
		}

		final PagerItem bottomItem = itemPairs.get(position).second;
		if(bottomItem != null) {
			View containerBottom = v.findViewById(R.id.container_bottom);
			containerBottom.setTag(bottomItem.getId());
			containerBottom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemClick(bottomItem);
				}
			});

			iw = new ImageViewAware(((ImageView)v.findViewById(R.id.img_bottom)), false);
			if(bottomItem.getImageUrl() != null) {
				if(isMdpi) {
					SystemUtils.IMAGELOADER.displayImage(bottomItem.getImageUrl().replace("large", "small"), iw, options);
				} else {
					SystemUtils.IMAGELOADER.displayImage(bottomItem.getImageUrl(), iw, options);
				}
			}
		}

		// The page is added to the container before being returned, as the pager expects for the
		// key it gets back.
		container.addView(v);
		return v;
	}

	private void itemClick(PagerItem pi) {
		Map<String ,String> analyticParameters = new HashMap<String,String>();
		// The parameter value is "Channel " followed by the item id, e.g. "Channel 12".
		analyticParameters.put("MenuItem", "Channel " + pi.getId());
		AnalyticUtils.analyticTrack("HomeMenuAction", analyticParameters);

		Intent i = new Intent(context, TabsActivity.class);
		// The id is narrowed to int for the channel_id extra; ids beyond int range would wrap.
		i.putExtra("channel_id", (int)pi.getId());
		context.startActivity(i);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes half the pager width, so two pages show at once.
		return(0.5f);
	}
}
