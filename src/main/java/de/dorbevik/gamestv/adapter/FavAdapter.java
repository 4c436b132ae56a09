/*
 * Binds favourite videos to rows showing image, name, description, view count, runtime and an
 * average rating. Rows whose id is in the base adapter's watched list are tinted. Rows are
 * recycled through a ViewHolder. remove(long) drops a video both from the adapter and from the
 * VideoDAO table.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.List;

public class FavAdapter extends BaseVideoAdapter {

	private String TAG = FavAdapter.class.getSimpleName();

	public FavAdapter(Context context, int resource, List<Video> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		// A new row looks up its views once and keeps them in a holder tag; recycled rows read the
		// holder back.
		if(convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_video, null);
			holder = new ViewHolder();
			holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
			holder.txtDescription = (TextView)convertView.findViewById(R.id.txt_description);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			holder.txtViews = (TextView)convertView.findViewById(R.id.txt_views);
			holder.imgVideo = (ImageView) convertView.findViewById(R.id.img_video);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Video video = getItem(position);

		// The image URL is used unchanged, with the loader's default options.
		ImageAware iw = new ImageViewAware((holder.imgVideo), false);
		SystemUtils.IMAGELOADER.displayImage(video.getImageURL(), iw);
				
		holder.txtName.setText(video.getName());
		holder.txtDescription.setText(video.getDescription());
		Watched w = new Watched(video.getId());

		// Watched rows are tinted; the others get the layout's colors back.
		if(watchedRightList != null && watchedRightList.contains(w)) {
			holder.txtName.setTextColor(resources.getColor(R.color.title_color_watched));
			holder.txtDescription.setTextColor(resources.getColor(R.color.description_color_watched));
		} else {
			holder.txtName.setTextColor(resources.getColor(R.color.text_primary));
			holder.txtDescription.setTextColor(resources.getColor(R.color.text_secondary));
		}
		holder.txtViews.setText(String.valueOf(video.getViews()));

		holder.txtTime.setText(video.getRuntimeFormat());
		
		double numRatings = video.getNumRatings();
		// Stars show the average, rating divided by numRatings, only with at least 5 ratings and a
		// positive rating. For example, 21 over 6 ratings shows 3.5, while 4 ratings show 0.
		if(numRatings >= 5L && video.getRating() > 0) {
			holder.ratingBar.setEnabled(false);
			holder.ratingBar.setRating((float)(video.getRating()/numRatings));
		} else
			holder.ratingBar.setRating(0);

		return convertView;
	}

	@Override
	public int getPosition(Video item) {
		// Delegates unchanged to ArrayAdapter.
		return super.getPosition(item);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	/**
	 * Walks items in order and stops at the first with the given id. That item leaves the adapter,
	 * and every VideoDAO row with that id is deleted. No match changes nothing.
	 */
	public void remove(long videoId){
		for(int i=0; i < getCount(); i++){
			Video result = getItem(i);
			if(result.getId() == videoId){
				remove(result);
				GamesApplication.dbUtils.deleteWhere(VideoDAO.class, "id = " + videoId);
				break;
			}
		}
	}

	/**
	 * Caches one row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgVideo;
		TextView txtName, txtDescription, txtTime, txtViews;
		RatingBar ratingBar;
	}


}
