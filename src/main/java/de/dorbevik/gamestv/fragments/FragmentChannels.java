/*
 * Root container of the channels tab. At creation it installs a channels list into content_parent
 * and hands that list its own arguments. newInstance with an id and a videos string fills those
 * arguments, and the list reads them to open that channel or that playlist by itself. The plain
 * newInstance leaves the arguments null, so the list only shows channels.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dorbevik.gamestv.R;

public class FragmentChannels extends RootFragmentNew {
    private static final String TAG = FragmentChannels.class.getSimpleName();

    public static FragmentChannels newInstance() {
        FragmentChannels fragment = new FragmentChannels();
        return fragment;
    }

    public static  FragmentChannels newInstance(long id,String videos){
        FragmentChannels fragment = new FragmentChannels();
        Bundle bundle=new Bundle();
        bundle.putLong("channel_id", id);
        bundle.putString("videos_ids", videos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        FragmentChannelsList fragmentChannelsList = FragmentChannelsList.newInstance();
        fragmentChannelsList.setArguments(getArguments());
        initFragment(R.id.content_parent, fragmentChannelsList);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.channels));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_root, null);
    }

}
