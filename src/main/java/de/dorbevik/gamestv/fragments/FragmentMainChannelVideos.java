/*
 * Plays the main channel playlist through an AdEngine that draws into a frame holder. The video
 * list is fed by an endless-scroll listener, and a bottom panel shows name, duration and views,
 * plus favourite, share and rating controls. Taps, the autoplay button and completion callbacks
 * all pick a video through setCurrentVideo. That method fills the panel and syncs the favourite
 * toggle with stored VideoDAO rows. It then either starts playback and records a Watched row, or
 * only shows the autoplay button. playerFragmentStatus gates the chain: startVideo marks it ready
 * and runNotWatchedVideo plays unwatched videos one after another, while stopVideo marks it
 * stopped so later completions do nothing.
 */
package de.dorbevik.gamestv.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.adapter.VideoAdapter;
import de.dorbevik.gamestv.application.GamesApplication;
import de.dorbevik.gamestv.dialogs.ShareDialog;
import de.dorbevik.gamestv.entities.EnumAutoplay;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.entities.VideoDAO;
import de.dorbevik.gamestv.entities.Voted;
import de.dorbevik.gamestv.entities.Watched;
import de.dorbevik.gamestv.player.AdEngine;
import de.dorbevik.gamestv.player.TrackingVideoView;
import de.dorbevik.gamestv.tasks.VoteTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.EndlessScrollListenerMainChannel;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class FragmentMainChannelVideos extends Fragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, AdapterView.OnItemClickListener, FragmentPlayerInterface, FragmentAnalyticInterface {

  private static final String TAG = FragmentMainChannelVideos.class.getSimpleName();

  // The minimum distance to consider a swipe
  static final int MIN_DISTANCE = 10;
  /**
   * Y positions of the last touch down and touch up on the list; their difference decides whether
   * a touch counts as a tap.
   */
  private float downY, upY;

  /**
   * Created in onViewCreated over the video holder frame. Every playback step goes through it, so
   * those steps only work once the view exists.
   */
  protected AdEngine adEngine;

  /**
   * Hidden by fullScreenOnOff in landscape and shown again in portrait.
   */
  protected View bottomPart;
  private ActionBar actionBar;
  private RatingBar ratingBar;

  private Context context;
  private View rateContainer;
  private Button btnEvaluate;
  private ListView listView;
  private TimeZone tz;
  private SimpleDateFormat df;

  private TextView txtAlreadyVoted;
  private ToggleButton btnFav;
  private ImageView imgAutoplay;

  private TextView txtName;

  private TextView txtDuration;

  private TextView txtViews;

  private ProgressBar progressBar;

  /**
   * Built with VISIBLE_THRESHOLD, this fragment and the progress bar. It also gets the arrow image
   * and, from setCurrentVideoInPlayList, the position of the playing video.
   */
  EndlessScrollListenerMainChannel endlessScrollListenerMainChannel;

  private final int VISIBLE_THRESHOLD = 5;

  /**
   * Holds the last rating bar value, cut to an int, and btn_evaluate sends it. It starts at 5,
   * matching the five stars the rate form is reset to.
   */
  private int ratingOfView = 5;
  /**
   * Set by the autoplay button or any list tap, and never cleared here. Once true, setCurrentVideo
   * starts playback even when autoplay is NEVER.
   */
  private boolean isAutoplayPressed = false;

  /**
   * Video which is currently playing
   */
  private Video currentVideo;

  /*
   * Player state: a video is playing (0), ready to play the next video (1) or stopped (2)
   */
  private int playerFragmentStatus = 2;

  /*
   * Defines if all videos of the list have been loaded
   */
  private boolean wereAllVideoLoaded = false;

  /**
   * Method which call AdEngine#onStart
   */
  public void makeItReady() {
    adEngine.onStart();
    // currentVideo is cleared so that the next runNotWatchedVideo searches for a new video instead
    // of reusing the old one. Status 1 lets that call take its playing branch.
    currentVideo = null;
    playerFragmentStatus = 1;
  }

  /**
   * Creates new instance of {@link FragmentMainChannelVideos}
   * 
   * @return new instance
   */
  public static FragmentMainChannelVideos newInstance() {
    FragmentMainChannelVideos f = new FragmentMainChannelVideos();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main_channel_videos, null);
    return view;
  }

  @SuppressLint("SimpleDateFormat")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    context = getActivity();
    imgAutoplay = (ImageView) view.findViewById(R.id.img_autoplay);
    imgAutoplay.setOnClickListener(this);

    bottomPart = view.findViewById(R.id.bottomPart);

    // Platform action bar, which fullScreenOnOff hides in landscape and shows in portrait.
    actionBar = getActivity().getActionBar();

    adEngine = new AdEngine(context, (FrameLayout) view.findViewById(R.id.videoHolderFragmentMainChannel));
    tz = TimeZone.getTimeZone("UTC");
    // Formats minutes and seconds in UTC so no zone offset shifts a millisecond count; for example
    // 95000 ms gives 01:35.
    df = new SimpleDateFormat("mm:ss");
    df.setTimeZone(tz);

    ((RootFragmentNew) getParentFragment()).setTitle(getResources().getString(R.string.main_channel_config));
    ((TabsActivity) context).setTitle();

    txtDuration = (TextView) view.findViewById(R.id.txt_duration);
    txtViews = (TextView) view.findViewById(R.id.txt_views);

    txtName = (TextView) view.findViewById(R.id.txt_video_name);
    txtAlreadyVoted = (TextView) view.findViewById(R.id.txt_already_voted);
    view.findViewById(R.id.txt_rate).setOnClickListener(this);
    ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
    ratingBar.setOnRatingBarChangeListener(this);

    btnFav = (ToggleButton) view.findViewById(R.id.btn_fav);
    btnFav.setOnClickListener(this);

    listView = (ListView) view.findViewById(R.id.list);
    // The list starts empty, so position lookups and next-video searches find nothing until items
    // are added to this adapter.
    listView.setAdapter(new VideoAdapter(context, R.layout.item_video, new ArrayList<Video>()));

    endlessScrollListenerMainChannel = new EndlessScrollListenerMainChannel(VISIBLE_THRESHOLD, this, (ProgressBar) view.findViewById(R.id.progressBar));
    endlessScrollListenerMainChannel.setImgArrow((ImageView) view.findViewById(R.id.img_arrow));
    listView.setOnScrollListener(endlessScrollListenerMainChannel);
    listView.setOnItemClickListener(this);

    rateContainer = view.findViewById(R.id.container_rate);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    btnEvaluate = (Button) view.findViewById(R.id.btn_evaluate);
    btnEvaluate.setOnClickListener(this);
    view.findViewById(R.id.btn_abort).setOnClickListener(this);

    view.findViewById(R.id.btn_share).setOnClickListener(this);

    // A touch whose down and up Y differ by less than MIN_DISTANCE pixels counts as a tap and
    // hides the media controller. Down at 300 and up at 305 gives 5 < 10, so it hides, while a
    // 40-pixel drag leaves it alone. Returning false lets the list still scroll and get item
    // clicks.
    listView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downY = event.getY();
          break;

        case MotionEvent.ACTION_UP:
          upY = event.getY();
          float deltaY = downY - upY;
          if (Math.abs(deltaY) < MIN_DISTANCE) {
            // If any object in the engine, player or controller chain is null, the exception is
            // printed and the touch goes on.
            try {
              getAdEngine().getAdPlayer().getMediaController().hide();
            } catch (NullPointerException t) {
              t.printStackTrace();
            }
          }
          break;
        }

        return false;

      }

    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.img_autoplay:
      // Starts the video that setCurrentVideo held back, with the same steps as its playing
      // branch. The press also makes later videos start without this button.
      imgAutoplay.setVisibility(View.GONE);
      isAutoplayPressed = true;
      if (currentVideo != null) {
        adEngine.requestAd(currentVideo, 0, true);
        adEngine.onStart();
        ((VideoAdapter) listView.getAdapter()).addViewed(currentVideo);
        Watched watched = new Watched(currentVideo.getId());
        currentVideo.setIsNowWatched(true);
        GamesApplication.dbUtils.add(watched);
      }
      break;
    case R.id.btn_share:
      if (currentVideo != null) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setVideo(currentVideo);
        shareDialog.show(getChildFragmentManager(), "Share");
      }
      break;
    case R.id.btn_fav:
      if (currentVideo != null) {
        // A ToggleButton has already flipped by the time onClick runs. So checked stores a
        // VideoDAO copy of the video, and unchecked deletes the rows with this id.
        CompoundButton button = (CompoundButton) view;
        if (button.isChecked()) {
          GamesApplication.dbUtils.add(VideoDAO.newInstance(currentVideo));
        } else {
          GamesApplication.dbUtils.deleteWhere(VideoDAO.class, "id = " + currentVideo.getId());
        }
      }
      break;
    case R.id.txt_rate:
      // The rate form opens only while it is hidden and a video is selected. If a stored Voted row
      // exists for this id, its rate is shown locked with the notice. Otherwise the form resets to
      // five stars and voting is enabled.
      if (rateContainer.getVisibility() != View.VISIBLE && currentVideo != null) {
        rateContainer.setVisibility(View.VISIBLE);
        RightList<Voted> voteds = GamesApplication.dbUtils.getAllWhere("id = " + currentVideo.getId(), Voted.class);
        if (voteds.size() > 0) {
          ratingBar.setRating(voteds.get(0).getRate());
          txtAlreadyVoted.setVisibility(View.VISIBLE);
          btnEvaluate.setEnabled(false);
          ratingBar.setEnabled(false);
        } else {
          // setRating also fires onRatingChanged, so ratingOfView becomes 5 here too.
          ratingBar.setRating(5f);
          txtAlreadyVoted.setVisibility(View.GONE);
          btnEvaluate.setEnabled(true);
          ratingBar.setEnabled(true);
        }
      }
      break;
    case R.id.btn_evaluate:
      // The form closes whether or not a video is set; the vote goes out with the current
      // ratingOfView, and the progress bar is passed to the task.
      rateContainer.setVisibility(View.GONE);
      if (currentVideo != null) {
        new VoteTask(context, progressBar, currentVideo.getId(), ratingOfView).execute();
      }
      break;
    case R.id.btn_abort:
      rateContainer.setVisibility(View.GONE);
      break;
    }

  }

  @Override
  public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    // The cast drops the fraction, so 4.5 stars are sent as 4.
    ratingOfView = (int) rating;
  }

  public void setCurrentVideo(Video video) {
    // Every path that selects a video ends here, so the panel, the favourite state and the
    // playlist marker always follow currentVideo.
    this.currentVideo = video;
    txtViews.setText(String.valueOf(video.getViews()));
    txtDuration.setText(video.getRuntimeFormat());
    txtName.setText(video.getName());

    // Favourite state comes from the database, not from the video object: any stored VideoDAO row
    // with this id checks the toggle.
    if (GamesApplication.dbUtils.getAllWhere("id = " + video.getId(), VideoDAO.class).size() > 0) {
      btnFav.setChecked(true);
    } else {
      btnFav.setChecked(false);
    }

    // With autoplay NEVER and no press yet, only the autoplay button appears, and nothing plays or
    // is marked watched. Otherwise the ad request starts, the adapter marks the video viewed, its
    // flag is set and a Watched row is stored.
    if (SystemUtils.SETTINGS.getAutoplay() == EnumAutoplay.NEVER && !isAutoplayPressed) {
      imgAutoplay.setVisibility(View.VISIBLE);
    } else {
      adEngine.requestAd(currentVideo, 0, true);
      adEngine.onStart();
      ((VideoAdapter) listView.getAdapter()).addViewed(video);
      Watched watched = new Watched(video.getId());
      currentVideo.setIsNowWatched(true);
      GamesApplication.dbUtils.add(watched);
    }

    // Runs on both branches, so the playlist marker moves even when the video waits for the
    // autoplay button.
    setCurrentVideoInPlayList();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A list tap counts as an autoplay press, so the tapped video plays even when autoplay is
    // NEVER.
    imgAutoplay.setVisibility(View.GONE);
    isAutoplayPressed = true;
    setCurrentVideo(((VideoAdapter) parent.getAdapter()).getItem(position));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Applies the full-screen layout for the new orientation first, then calls touchPlayer on the
    // engine.
    fullScreenOnOff(newConfig);
    adEngine.touchPlayer();
  }

  /**
   * Method which turns onto fullscreen or put it into default view
   * 
   * @param newConfig - Current view current configuration
   */
  private void fullScreenOnOff(Configuration newConfig) {
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      actionBar.hide();
      bottomPart.setVisibility(View.GONE);
    } else {
      actionBar.show();
      bottomPart.setVisibility(View.VISIBLE);
    }
  }

  public void setAllVideosLoaded() {
    // runFirstVideoInList does nothing until this has been called.
    wereAllVideoLoaded = true;
  }

  public void runNotWatchedVideo() {
    // Works only with network. At status 1 it plays the next unwatched video; at 0 or 2 it only
    // refreshes the playlist marker. Example: startVideo sets 1, so this call sets 0, installs the
    // callback and plays the first unwatched video. When that video ends, the callback sets 1 and
    // calls here again for the next one.
    if (SystemUtils.isInternet(context)) {
      if (playerFragmentStatus != 1) {
        setCurrentVideoInPlayList();
      } else {
        playerFragmentStatus = 0;
        adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
          @Override
          public void onComplete() {
            // An end reported after stopVideo leaves the stopped state alone.
            if (playerFragmentStatus == 2)
              return;
            playerFragmentStatus = 1;
            // Clearing the finished video makes the recursive call search for a new one instead of
            // replaying it.
            currentVideo = null;
            runNotWatchedVideo();
          }
        });
        // When none is left unwatched, runFirstVideoInList may already have set currentVideo;
        // the search's null must not overwrite it.
        Video video = currentVideo != null ? currentVideo : adEngine.findNotWatchedVideo(listView, this);

        if (video != null) {
          setCurrentVideo(video);
        } else {
          // Nothing left to play: status goes back to ready so a later call can try again.
          playerFragmentStatus = 1;
        }
      }
    }
  }

  @Override
  public void runFirstVideoInList() {
    // Runs only once all pages are loaded and playback is not stopped. It plays the first video,
    // found by searching next to null, then installs a callback that moves on to the video after
    // the current one each time playback completes.
    if (wereAllVideoLoaded && playerFragmentStatus != 2) {
      Video nextVideo = adEngine.findNextTo(null, listView);
      if (nextVideo != null) {
        setCurrentVideo(nextVideo);
      }
      adEngine.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
        @Override
        public void onComplete() {
          Video nextVideo = adEngine.findNextTo(currentVideo, listView);
          if (nextVideo != null) {
            setCurrentVideo(nextVideo);
          }
        }
      });
    }
  }

  @Override
  public void setCurrentVideoInPlayList() {
    // Looks up the adapter position of currentVideo and hands it to the scroll listener. The arrow
    // is then checked against the first visible row.
    int videoCurrentPosition = ((VideoAdapter) listView.getAdapter()).getPosition(currentVideo);
    endlessScrollListenerMainChannel.setPlayedPosition(videoCurrentPosition);
    endlessScrollListenerMainChannel.checkArrowVisibility(listView.getFirstVisiblePosition());
  }

  @Override
  public void startVideo() {
    // Status must be 1 before the call so runNotWatchedVideo takes its playing branch instead of
    // only updating the marker.
    playerFragmentStatus = 1;
    runNotWatchedVideo();
  }

  @Override
  public void stopVideo() {
    // Status 2 is set first, so a completion that arrives while the engine stops is ignored by the
    // chaining callback, and runFirstVideoInList will not start.
    playerFragmentStatus = 2;
    adEngine.onStop();
    adEngine.onOverwritePlayer();
  }

  @Override
  public void startAnalytic() {
    // Opens both page views; stopAnalytic closes the same two names.
    AnalyticUtils.analyticTrack("PageView_MyChannel");
    AnalyticUtils.analyticTrack("PageView_Playlist");
  }

  @Override
  public void stopAnalytic() {
    AnalyticUtils.analyticTrackEnd("PageView_MyChannel");
    AnalyticUtils.analyticTrackEnd("PageView_Playlist");
  }

  @Override
  public void onPause() {
    // The engine pauses before the fragment's own pause, and resumes in onResume only after
    // super.onResume.
    adEngine.onPause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    adEngine.onResume();
  }

  public AdEngine getAdEngine() {
    return adEngine;
  }

}
