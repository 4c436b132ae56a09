/*
 * Binds search-result videos to rows with image, name, description, views, runtime, rating, a
 * share button and a favourite toggle. A row click opens FullScreenTutorialActivity with the
 * video, share opens a ShareDialog, and the toggle adds or deletes the video's VideoDAO row.
 * Watched tinting reads the base adapter's watched list. Rows are recycled through a ViewHolder,
 * so each listener looks up the current position from a tag instead of capturing it.
 */
package de.dorbevik.gamestv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.List;

public class SearchAdapter extends BaseVideoAdapter {

	private String TAG = SearchAdapter.class.getSimpleName();
	
	/**
	 * This initializer runs after the super constructor has set resources, so the lookup does not
	 * hit a null field.
	 */
	private String quality = resources.getString(R.string.image_quality);

	public SearchAdapter(Context context, int resource, List<Video> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_search_video, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.txt_description);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtViews = (TextView) convertView
					.findViewById(R.id.txt_views);
			holder.imgVideo = (ImageView) convertView
					.findViewById(R.id.img_video);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			holder.btnFav = (ToggleButton) convertView
					.findViewById(R.id.btn_fav);
			holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Recycled rows keep their holder, so the position is rewritten on each bind for the click
		// listener to read.
		holder.position = position;

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder is read from the clicked row, so the video is the one bound last, not
				// the one at inflation.
				ViewHolder holder = (ViewHolder) v.getTag();
				Video video = getItem(holder.position);
				Intent i = new Intent(getContext(), FullScreenTutorialActivity.class);
				i.putExtra(FullScreenTutorialActivity.VIDEO_OBJ, video);
				getContext().startActivity(i);
			}
		});

		Video video = getItem(position);

		if(video.getImageURL() != null) {
			// Every "original" in the URL is replaced by the image_quality string; with a null URL
			// the image view is left as it is.
			String imageUrl = video.getImageURL().replace("original",quality);
			ImageAware iw = new ImageViewAware((holder.imgVideo), false);
			SystemUtils.IMAGELOADER.displayImage(imageUrl, iw);
		}

		holder.txtName.setText(video.getName());
		holder.txtDescription.setText(video.getDescription());

		Watched w = new Watched(video.getId());

		if(watchedRightList != null && watchedRightList.contains(w)) {
			holder.txtName.setTextColor(resources.getColor(R.color.title_color_watched));
			holder.txtDescription.setTextColor(resources.getColor(R.color.description_color_watched));
		} else {
			holder.txtName.setTextColor(resources.getColor(R.color.text_primary));
			holder.txtDescription.setTextColor(resources.getColor(R.color.text_secondary));
		}

		holder.txtViews.setText(String.valueOf(video.getViews()));
		holder.txtTime.setText(video.getRuntimeFormat());

		holder.btnShare.setTag(position);
		holder.btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the position as an Integer, read back through its string form.
				int pos = Integer.parseInt(v.getTag().toString());
				Video currentVideo = getItem(pos);
				ShareDialog shareDialog = new ShareDialog();
				shareDialog.setVideo(currentVideo);
				// The cast requires the adapter's context to be a FragmentActivity.
				shareDialog.show(
						((FragmentActivity) getContext())
								.getSupportFragmentManager(), "Share");
			}
		});

		holder.btnFav.setTag(position);
		// The toggle's checked state comes from whether any VideoDAO row exists with this video's
		// id. The previous binding's listener is detached meanwhile, so setting it writes nothing.
		List<VideoDAO> follow = GamesApplication.dbUtils.getAllWhere("id = "
				+ getItemId(position), VideoDAO.class);

		holder.btnFav.setOnCheckedChangeListener(null);
		if (follow.size() > 0) {
			holder.btnFav.setChecked(true);
		} else {
			holder.btnFav.setChecked(false);
		}

		holder.btnFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int pos = Integer.parseInt(buttonView.getTag().toString());
				Video currentVideo = getItem(pos);

				// Checking inserts a VideoDAO built from the video, and unchecking deletes every
				// row with its id.
				if (isChecked)
					GamesApplication.dbUtils.add(VideoDAO
							.newInstance(currentVideo));
				else
					GamesApplication.dbUtils.deleteWhere(VideoDAO.class, "id = "
							+ currentVideo.getId());
			}
		});

		double numRatings = video.getNumRatings();
		// Stars show rating divided by numRatings, only with at least 5 ratings and a positive
		// rating. For example, 21 over 6 ratings shows 3.5, while 4 ratings show 0.
		if (numRatings >= 5L && video.getRating() > 0) {
			holder.ratingBar.setEnabled(false);
			holder.ratingBar.setRating((float) (video.getRating() / numRatings));
		} else
			holder.ratingBar.setRating(0);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	/**
	 * One holder per inflated row caches its views, and position is the position bound last.
	 */
	private static class ViewHolder {
		TextView txtName, txtDescription, txtTime, txtViews;
		ImageView imgVideo;
		RatingBar ratingBar;
		Button btnShare;
		ToggleButton btnFav;
		
		int position;
	}
}
