/*
 * Root of the options tab. On creation it makes the settings child fragment and hands it this
 * root's own arguments unchanged. It places that child in content_parent through initFragment and
 * sets the options title. Its view is the shared fragments_root layout that holds the child.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dorbevik.gamestv.R;

public class FragmentOptions extends RootFragmentNew {

  private static final String TAG = FragmentOptions.class.getSimpleName();

  /**
   * Create new instance of {@link FragmentOptions}
   * 
   * @return new instance
   */
  public static FragmentOptions newInstance() {
    FragmentOptions f = new FragmentOptions();
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    FragmentOptionsSettings fragment = FragmentOptionsSettings.newInstance();
    fragment.setArguments(getArguments());
    initFragment(R.id.content_parent, fragment);
    super.onCreate(savedInstanceState);
    setTitle(getResources().getString(R.string.options));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragments_root, null);
    return view;
  }
  
}
