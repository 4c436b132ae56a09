/*
 * Serves a caller-supplied list of RootFragmentNew pages to a pager: each position's page is the
 * list element at that index, and the count is the list size.
 */
package de.dorbevik.gamestv.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.dorbevik.gamestv.fragments.RootFragmentNew;

import java.util.List;

/**
 * The tab pages, each a RootFragmentNew that keeps its own back stack.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private List<RootFragmentNew> fragments;

    public SectionsPagerAdapter(FragmentManager fm, List<RootFragmentNew> fragments) {
        super(fm);
        // The caller's list itself is kept, so later changes to it show in getItem and getCount.
        this.fragments = fragments;
    }

    @Override
    public RootFragmentNew getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
