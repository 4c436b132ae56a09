/*
 * Shows the legal notice and credits as formatted text inside the options section. The text is
 * fixed HTML written in code, rendered by Html.fromHtml into the layout's TextView. After filling
 * the text, it sets the credits title on the parent RootFragmentNew and asks TabsActivity to
 * refresh its title. It therefore needs that kind of parent fragment and host activity.
 */
package de.dorbevik.gamestv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.TabsActivity;

public class FragmentOptionsCredits extends Fragment {

  /**
   * Takes no arguments, since every instance shows the same fixed text.
   */
  public static FragmentOptionsCredits newInstance() {
    FragmentOptionsCredits f = new FragmentOptionsCredits();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent; the fragment manager attaches the returned view itself.
    View view = inflater.inflate(R.layout.fragment_credits, null);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The layout's single text view; the heading, the paragraphs and the bold labels all come from
    // the tags in the string below.
    TextView textView = (TextView) view.findViewById(R.id.textView);
    // Html.fromHtml turns entities such as &ouml; into characters. Newlines in the source collapse
    // to spaces, so all line breaks come from the p and br tags. Editing this text means editing
    // this code.
    textView.setText(Html.fromHtml("<h1><strong>Impressum</strong></h1>\n\n<p>Alle bei Games TV 24 ver&ouml;ffentlichten Beitr&auml;ge bzw. Dateien sind urheberrechtlich gesch&uuml;tzt. Jegliche Reproduktion oder nicht private Nutzung bedarf der vorherigen, ausdr&uuml;cklichen und schriftlichen Genehmigung des Verlages. Die Benutzung und Installation aller angebotenen Dateien erfolgt auf eigene Gefahr. Der Verlag &uuml;bernimmt f&uuml;r Fehler, die durch die Benutzung der enthaltenen Programme entstehen, keine Haftung.</p>\n\n<p><strong>Musterverlag AG</strong><br />\n    Musterweg 1<br />\n    12345 Musterstadt<br />\n    Deutschland</p>\n\n<p><strong>Gesch&auml;ftsf&uuml;hrer</strong><br />\n    Max Mustermann<br />\n    Erika Musterfrau</p>\n\n<p><strong>Director Video Production (V.i.S.d.P.)</strong><br />\n    Jonas Beispiel</p>\n\n<p><strong>Entwicklung</strong><br />\n    Lukas Muster<br />\n    Anna Beispiel</p>\n\n<p><strong>Marketing</strong><br />\n    Lea Probe</p>\n\n<p><strong>Produktion</strong><br />\n    Paul Probe</p>\n\n<p><strong>Verantwortlich f&uuml;r den Anzeigenteil</strong><br />\n    Tim Exempel<br />\n    Tel: +49 (000) 0000-000<br />\n    tim.exempel@musterverlag.example</p>\n\n<p><strong>Datenschutzbeauftragter</strong><br />\n    Nina Exempel (nina.exempel@musterverlag.example)</p>\n\n<p><strong>Jugendschutzbeauftragter</strong><br />\n    Nina Exempel (nina.exempel@musterverlag.example)</p>\n"));

    ((RootFragmentNew) getParentFragment()).setTitle(getResources().getString(R.string.credits));
    ((TabsActivity) getActivity()).setTitle();

  }

  

}
