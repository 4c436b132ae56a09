/*
 * Lets the user search videos: each edit restarts a one-second timer, and when it fires, or at
 * once on the keyboard's search action, doSearch puts an empty SearchAdapter on the list and an
 * EndlessScrollListenerSearch carrying the query. The cross button clears the field and shows only
 * while it holds text; cancel closes the screen. The pending timer is cancelled on every new edit,
 * on an explicit search and in onDestroy.
 */
package de.dorbevik.gamestv.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.adapter.SearchAdapter;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.EndlessScrollListenerSearch;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search activity which handles searching for videos.
 * 
 * @category Activity
 */
public class SearchActivity extends FacebookShareDialogActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Tag for debugging.
	 */
	@SuppressWarnings("unused")
	private final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Delay default the search input is moved.
	 */
	private static final int SEARCH_DELAY = 1000;

	/**
	 * Timer that is used for search delay.
	 */
	private Timer timer;

	/**
	 * List view for search results.
	 */
	private ListView listView;

	/**
	 * Edit text for search text.
	 */
	private EditText edtSearch;

	/**
	 * Cancel/clear text view.
	 */
	private TextView txtCross;

	/**
	 * Handed to every EndlessScrollListenerSearch created for a new query.
	 */
	private final int VISIBLE_THRESHOLD = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// add listeners
		findViewById(R.id.txt_cancel).setOnClickListener(this);

		// set edittext listeners
		txtCross = (TextView) findViewById(R.id.txt_cross);
		txtCross.setOnClickListener(this);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtSearch.addTextChangedListener(this);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Drops the delayed search so the same query is not run a second time when the
					// timer fires.
					if (timer != null) {
						timer.cancel();
					}
					doSearch(edtSearch.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cross:
			edtSearch.setText("");
			break;

		case R.id.txt_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The cross shows while the field holds text.
		if (s.length() > 0) {
			txtCross.setVisibility(View.VISIBLE);
		} else {
			txtCross.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// A cancelled Timer cannot schedule again, so each edit creates a new one; an empty field
		// schedules nothing and leaves the last results on screen.
		if (timer != null) {
			timer.cancel();
		}

		if (s.toString().length() > 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// TimerTask runs on the timer's own thread, so the search is posted to the UI
					// thread, where the list view may be changed; s is read only then, giving the
					// text as it stands when the delay ends.
					runOnUiThread(new Runnable() {
						public void run() {
							doSearch(s.toString());
						}
					});
				}
			}, SEARCH_DELAY);
		}
	}

	/**
	 * Searching videos in list view.
	 * 
	 * @param searchString Search string.
	 */
	private void doSearch(String searchString) {
		// Each search starts from an empty adapter, so earlier results vanish as soon as a new
		// query begins.
		listView.setAdapter(new SearchAdapter(SearchActivity.this, R.layout.item_video, new ArrayList<Video>()));
		listView.setOnScrollListener(new EndlessScrollListenerSearch(VISIBLE_THRESHOLD, (ProgressBar) findViewById(R.id.progressBar), searchString));
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticUtils.analyticOnStart(this);
		AnalyticUtils.analyticTrack("PageView_Search");
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticUtils.analyticTrackEnd("PageView_Search");
		AnalyticUtils.analyticOnStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	@Override
	public void onDestroy() {
		// A search still pending is dropped with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
