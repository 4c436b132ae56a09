/*
 * Binds a list of Video items to item_video rows and merges videos that arrive from pushes into
 * that list. getView reuses rows through a ViewHolder tag and loads the thumbnail at the
 * configured quality. It colours the title and description by whether the video's id is in the
 * inherited watched list, and it shows an average rating only once enough ratings exist.
 * addVideosFromPushes edits the list in place and returns a position for the caller to move to,
 * and getItemId turns video ids into row ids.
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
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.util.List;

public class VideoAdapter extends BaseVideoAdapter{

    private static final String TAG = VideoAdapter.class.getSimpleName();

    /**
     * Runs after the superclass constructor, so the inherited resources field must already be set
     * by then; the string replaces the "original" part of each image URL.
     */
    private String quality = resources.getString(R.string.image_quality);

    public VideoAdapter(Context context, int resource, List<Video> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row keeps its child views in a ViewHolder tag, so recycled rows skip the
        // findViewById lookups.
        if(convertView == null){
            convertView = View.inflate(getContext(), R.layout.item_video, null);
            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.txtViews = (TextView) convertView.findViewById(R.id.txt_views);
            viewHolder.imgVideo = (ImageView) convertView.findViewById(R.id.img_video);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Video video = getItem(position);
        if (video.getImageURL() != null) {
            String imageUrl = video.getImageURL().replace("original", quality);
            ImageAware imageAware = new ImageViewAware(viewHolder.imgVideo, false);
            SystemUtils.IMAGELOADER.displayImage(imageUrl, imageAware);
        }
        viewHolder.txtName.setText(video.getName());
        viewHolder.txtDescription.setText(video.getDescription());

        // A Watched holding only the id is built so that contains can find a match, which depends
        // on how Watched defines equality.
        Watched tmpWatched = new Watched(video.getId());
        if (watchedRightList != null && watchedRightList.contains(tmpWatched)) {
            viewHolder.txtName.setTextColor(resources.getColor(R.color.title_color_watched));
            viewHolder.txtDescription.setTextColor(resources.getColor(R.color.description_color_watched));
        } else {
            viewHolder.txtName.setTextColor(resources.getColor(R.color.text_primary));
            viewHolder.txtDescription.setTextColor(resources.getColor(R.color.text_secondary));
        }
        viewHolder.txtViews.setText(String.valueOf(video.getViews()));
        viewHolder.txtTime.setText(video.getRuntimeFormat());

        // The shown value is getRating divided by getNumRatings, so 20 over 5 ratings shows 4;
        // with fewer than 5 ratings, or no positive rating, the bar shows 0.
        if(video.getNumRatings() >= 5 && video.getRating() > 0){
            viewHolder.ratingBar.setEnabled(false);
            viewHolder.ratingBar.setRating((float) (video.getRating() / video.getNumRatings()));
        } else
            viewHolder.ratingBar.setRating(0);
        return convertView;
    }

    public int addVideosFromPushes(List<Video> newVideos){
        int position = -1;
        if(newVideos != null && !newVideos.isEmpty()){
            // A single pushed video that is already listed is not inserted again; its index is
            // returned, so id 5 in the list [7, 5] gives 1.
            if(newVideos.size()==1){
                for(int i=0; i<getCount(); i++){
                    if(newVideos.get(0).getId()==getItem(i).getId()){
                        return i;
                    }
                }
            }
            // Each pushed video is compared with the adapter item at the same index: on a match
            // that item goes to removeViewed, otherwise the pushed video is inserted there, so [7,
            // 5] with pushed [9] becomes [9, 7, 5] and 0 is returned; null or empty input returns
            // -1.
            for(int i=0; i<newVideos.size(); i++){
                Video newVideo = newVideos.get(i);
                if(newVideo.getId()==getItem(i).getId()){
                    removeViewed(getItem(i));
                } else {
                    insert(newVideo, i);
                }
            }
            position = 0;
        }
        return position;
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are the video ids, so a row keeps the same id when pushes shift its position.
        return getItem(pos).getId();
    }

    private static class ViewHolder{

        TextView txtName;
        TextView txtTime;
        TextView txtViews;
        TextView txtDescription;
        RatingBar ratingBar;
        ImageView imgVideo;
    }
}
