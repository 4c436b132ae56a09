package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A tab page that keeps its own back stack of nested screens in its child fragment manager. The
 * first screen is the stack's first entry, so more than one entry means a nested screen is open.
 */
public class RootFragmentNew extends Fragment {

    private int containerId;
    private Fragment firstFragment;
    private String title;

    /**
     * Names the first screen; call it before super.onCreate.
     */
    protected void initFragment(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.firstFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && firstFragment != null) {
            getChildFragmentManager().beginTransaction().replace(containerId, firstFragment).addToBackStack(null).commit();
        }
    }

    /**
     * The screen on top of this page's stack, or null while the page is not attached.
     */
    public Fragment getLastFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(containerId) : null;
    }

    public void pushFragmentWithAnimation(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment).addToBackStack(null).commit();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
