/*
 * Root container for the favorites tab. It inflates the shared root layout and hands initFragment
 * a new FragmentFavoritesVideos for the content_parent container. This happens before the base
 * onCreate runs. The title is then set from the favorites string.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dorbevik.gamestv.R;

public class FragmentFavorites extends RootFragmentNew {


    private static final String TAG = FragmentFavorites.class.getSimpleName();



    public static FragmentFavorites newInstance() {
        FragmentFavorites fragment = new FragmentFavorites();
        return fragment;
    }

    public FragmentFavorites() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        initFragment(R.id.content_parent, FragmentFavoritesVideos.newInstance());


        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.favorites));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_root, null);
        return view;
    }

}
