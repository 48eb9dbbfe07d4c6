/*
 * Drives the search bar from the jallatix_views layout. Typing shows a clear button that empties
 * the input, and Enter on key up starts JallaTixActivity with a search page. One test checks that
 * the loaded URL carries the configured pid and that finishing the page twice tracks the keyword
 * once. The other blanks appId and checks that the URL falls back to an empty from parameter.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.kyle.sfc2.basketball.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search bar and the search page it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Builds the activity from the intent and returns the BaiduSearchView shown as the first child
	 * of its content view.
	 */
	static BaiduSearchView searchPage(Intent intent) {
		JallaTixActivity page = Robolectric.buildActivity(JallaTixActivity.class, intent).setup().get();
		return (BaiduSearchView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void enterOpensTheConfiguredSearchWhichTracksTheKeywordOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.jallatix_views);
		JallaTixBaiduBar bar = activity.findViewById(R.id.search_bar);
		// Child 1 is the text field and child 2 the clear button, so reordering the bar's children
		// breaks these lookups.
		EditText input = (EditText) bar.getChildAt(1);
		View clear = bar.getChildAt(2);

		input.setText("篮球");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		input.setText("nba");
		// Key down alone starts nothing; the search page starts on key up.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		BaiduSearchView search = searchPage(shadowOf(activity).getNextStartedActivity());

		runUntil(() -> shadowOf(search).getLastLoadedUrl() != null);
		// from carries the pid from the config answer, and word carries the typed keyword.
		assertEquals("http://m1.baidu.com/s?from=demo-publisher&word=nba", shadowOf(search).getLastLoadedUrl());
		// The page reports finished twice, yet the keyword must be tracked only once.
		shadowOf(search).getWebViewClient().onPageFinished(search, "");
		shadowOf(search).getWebViewClient().onPageFinished(search, "");
		TrackingTest.received("trc.adtrack.example", "kw", "nba");
		// Gives any second keyword track a second to arrive before the count below.
		Thread.sleep(1000);
		JSONArray tracked = StandIns.tracked("trc.adtrack.example");
		int times = 0;
		for (int i = 0; i < tracked.length(); i++) {
			times += "nba".equals(tracked.getJSONObject(i).optString("kw")) ? 1 : 0;
		}
		assertEquals(1, times);
	}

	@Test
	public void failingConfigServerFallsBackToThePlainSearch() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixManager.getInstance().initialize(activity);
		String pid = AppEnvironment.appId;
		// With appId blanked, the search must still load, using an empty from parameter.
		AppEnvironment.appId = "";
		try {
			BaiduSearchView search = searchPage(new Intent(activity, JallaTixActivity.class)
					.putExtra("type", "baidu").putExtra("keyword", "cba"));

			runUntil(() -> shadowOf(search).getLastLoadedUrl() != null);
			assertEquals("http://m1.baidu.com/s?from=&word=cba", shadowOf(search).getLastLoadedUrl());
		} finally {
			// appId is static and shared with later tests, so it is restored even if the test
			// fails.
			AppEnvironment.appId = pid;
		}
	}
}
