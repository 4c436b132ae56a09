/*
 * Base list adapter for video rows that keeps a watched list alongside its items. The list is
 * seeded from the initial items and grows in addAll. addViewed and removeViewed change it one
 * video at a time. getFirstNotWatchedPosition reads it, and subclasses read it when tinting rows.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseVideoAdapter extends ArrayAdapter<Video> {

	private final String TAG = BaseVideoAdapter.class.getSimpleName();
	protected TimeZone tz = TimeZone.getTimeZone("UTC");
	/**
	 * The UTC zone set in the constructor keeps millisecond counts from being shifted by the
	 * device's offset; the pattern holds minutes and seconds only.
	 */
	protected SimpleDateFormat df = new SimpleDateFormat("mm:ss");
	protected Resources resources; 
	
	protected RightList<Watched> watchedRightList;

	public BaseVideoAdapter(Context context, int resource, List<Video> objects) {
		super(context, resource, objects);
		df.setTimeZone(tz);
		resources = context.getResources();
		// What counts as watched at start is decided by SystemUtils.prepareWatchedList from the
		// initial items.
		watchedRightList = SystemUtils.prepareWatchedList(objects);
	}

	public void addViewed(Video v){
		// A new Watched is built from the id, so lookups depend on how RightList matches Watched
		// entries with the same id.
		Watched w = new Watched(v.getId());
		v.setIsNowWatched(true);
		watchedRightList.add(w);
	}
	
	public void removeViewed(Video v){
		Watched w = new Watched(v.getId());
		v.setIsNowWatched(false);
		watchedRightList.remove(w);
	}
	
	/**
	 * Returns -1 when the watched list is null, when it is empty and there are no items, or when
	 * every item is skipped. An empty list with items gives 0. An item missing from the list is
	 * returned at once.
	 */
	public int getFirstNotWatchedPosition(){
		if(watchedRightList != null){
			if(!watchedRightList.isEmpty()){
			
				for(int i = 0; i < getCount(); i++){
					Video video = getItem(i);
					Watched w = new Watched(video.getId());
					if(watchedRightList.contains(w)){
						boolean ignoreAlreadyWatched = video.isIgnoreAlreadyWatched();
						// A listed item is still returned only when it is not marked now watched
						// and its ignoreAlreadyWatched flag is set; any other mix is skipped.
						if(!(!video.isNowWatched() & ignoreAlreadyWatched))
							continue;
					}
					return i;
				}
			
			} else if(getCount() > 0)
				return 0;
		}
		return -1;
	}
	
	@Override
	public void addAll(Collection<? extends Video> collection) {
		// Watched entries are added before super.addAll, which notifies the list by default, so
		// rows rebuilt on that notice already see them.
		watchedRightList.addAll(SystemUtils.prepareWatchedList(collection));
		super.addAll(collection);
	}

}
