/*
 * Shows the licences page of the options section as a fixed HTML list of third-party library
 * names. Each name is wrapped in a link and rendered into a TextView. Tapping a name opens its
 * link. Afterwards the license title is set on the parent RootFragmentNew and TabsActivity is
 * asked to refresh its title, the same as on the credits page.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.TabsActivity;

public class FragmentOptionsLicense extends Fragment {

  public static FragmentOptionsLicense newInstance() {
    FragmentOptionsLicense f = new FragmentOptionsLicense();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_license, null);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView textView = (TextView) view.findViewById(R.id.textView);
    // Html.fromHtml turns each anchor into a clickable URL span, and the strong and p tags give
    // bold names and separate paragraphs.
    textView.setText(Html.fromHtml("<h1><strong>Lizenzen und Drittanbieter</strong></h1>\n\n<p><strong><a href=\"http://jackson.codehaus.org/\">Jackson JSON Processor</a></strong><br/></p>\n\n<p><strong><a href=\"https://github.com/manfenixhome/BrateTra\">BrateTra</a></strong><br/></p>\n\n<p><strong><a href=\"https://github.com/nostra13/Android-Universal-Image-Loader\">Universal Image Loader</a></strong><br/></p>\n\n<p><strong><a href=\"https://developer.android.com/google/play-services/index.html\">Google Play Services</a></strong><br/></p>\n\n<p><strong><a href=\"https://try.crashlytics.com/\">Crashlytics</a></strong><br/></p>\n\n<p><strong><a href=\"https://developers.facebook.com/docs/android\">Facebook SDK</a></strong><br/></p>"));
    // Without this movement method the spans are only styled text; with it, a tap on a name opens
    // its target.
    textView.setMovementMethod(LinkMovementMethod.getInstance());

    ((RootFragmentNew) getParentFragment()).setTitle(getResources().getString(R.string.license));
    ((TabsActivity) getActivity()).setTitle();

  }

  
}
