/*
 * Lists the channels cached in SystemUtils.CHANNELS and fetches them with ChannelsTask only when
 * that cache is null or empty. A tapped channel's video screen is pushed onto the parent root
 * fragment. When arguments are present, setUpListView also opens, after a short delay, either the
 * channel with the given id or a playlist of the given video ids. A flag kept in the saved state
 * stops that opening once it has succeeded. Opening a channel also switches the activity to
 * sensor-driven orientation.
 */
package de.dorbevik.gamestv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.FullScreenTutorialActivity;
import de.dorbevik.gamestv.activities.TabsActivity;
import de.dorbevik.gamestv.adapter.ChannelsAdapter;
import de.dorbevik.gamestv.entities.Channel;
import de.dorbevik.gamestv.tasks.ChannelsTask;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

public class FragmentChannelsList extends Fragment implements AdapterView.OnItemClickListener, FragmentAnalyticInterface {
    private static final String TAG = FragmentChannelsList.class.getSimpleName();
    private ListView channelList;
    private Context context;
    /**
     * setUpListView runs on every view creation, so this flag keeps the argument-driven screen
     * from opening more than once. The saved state keeps it for an instance that the system
     * brings back with the same arguments.
     */
    private boolean isAlreadyShowChannel=false;

    public static FragmentChannelsList newInstance() {
        FragmentChannelsList fragment = new FragmentChannelsList();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (savedInstanceState != null)
            isAlreadyShowChannel = savedInstanceState.getBoolean("is_already_show_channel");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_already_show_channel", isAlreadyShowChannel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels_list, null);
        channelList = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-empty cache skips the network. Otherwise the task fills the cache, and a null
        // result only shows the no-connection notice, which leaves the list without an adapter.
        if ((SystemUtils.CHANNELS != null) && ((SystemUtils.CHANNELS.size() > 0)))
            setUpListView();
        else {
            new ChannelsTask(view.findViewById(R.id.progressBar), context, new ChannelsTask.ChannelsCallback() {
                @Override
                public void onResult(@Nullable RightList<Channel> result) {
                    if (result != null) {
                        SystemUtils.CHANNELS = result;
                        setUpListView();
                    }
                    else
                        SystemUtils.showNoConnection(context);

                }
            }).execute();
        }

        channelList.setOnItemClickListener(this);
        ((RootFragmentNew) getParentFragment()).setTitle(getResources().getString(R.string.channels));
        ((TabsActivity) getActivity()).setTitle();

    }

    private void setUpListView() {
        channelList.setAdapter(new ChannelsAdapter(context, R.layout.item_channel, SystemUtils.CHANNELS));
        if((getArguments()!=null)&&(!isAlreadyShowChannel())){
            // Handler() binds to the calling thread's looper, and the open runs 100 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing channel_id key reads as 0 and is matched like any other id.
                    long extraChannelId=getArguments().getLong("channel_id");
                    // -666 selects the playlist path. Any other id is matched against the cached
                    // channels. An id with no match opens nothing and leaves the flag false, so a
                    // later view creation tries again.
                    if(extraChannelId!=-666) {
                        for(Channel channel:SystemUtils.CHANNELS){
                            if(channel.getId()==extraChannelId){
                                showChannel(channel);
                                setAlreadyShowChannel(true);
                                break;
                            }
                        }
                    }else{
                        String extraVideosIds = getArguments().getString("videos_ids");
                        showVideos(extraVideosIds);
                        // The flag is set even when showVideos finds no cached channel and opens
                        // nothing.
                        setAlreadyShowChannel(true);

                    }
                }
            }, 100);
        }
    }

    public void showChannel(Channel channel) {

        Activity activity = getActivity();
        // Orientation follows the sensor only when an activity is attached. The video screen is
        // then pushed onto the parent root's stack either way.
        if(activity != null)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        FragmentChannelVideos fragment = FragmentChannelVideos.newInstance(channel);
        ((RootFragmentNew) getParentFragment()).pushFragmentWithAnimation(fragment);
    }

    public void showVideos(String extraVideosIds) {

        if((SystemUtils.CHANNELS!=null)&&(SystemUtils.CHANNELS.size()>0)) {
            // A playlist is shown under the first cached channel, which supplies the channel
            // passed on and therefore the screen's title. With an empty cache nothing opens.
            FragmentChannelVideos fragment = FragmentChannelVideos.newInstance(SystemUtils.CHANNELS.getFirst(),extraVideosIds);
            ((RootFragmentNew) getParentFragment()).pushFragmentWithAnimation(fragment);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Channel channel = ((ChannelsAdapter) channelList.getAdapter()).getItem(position);
        // A channel with id 9 opens the full-screen tutorial activity instead of a video screen.
        if (channel.getId() == 9) {
            startActivity(new Intent(context, FullScreenTutorialActivity.class));
        } else {
            showChannel(channel);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    public boolean isAlreadyShowChannel() {
        return isAlreadyShowChannel;
    }

    public void setAlreadyShowChannel(boolean alreadyShowChannel) {
        isAlreadyShowChannel = alreadyShowChannel;
    }


    @Override
    public void startAnalytic() {
        AnalyticUtils.analyticTrack("PageView_ChannelList");
    }

    @Override
    public void stopAnalytic() {
        AnalyticUtils.analyticTrackEnd("PageView_ChannelList");

    }
}
