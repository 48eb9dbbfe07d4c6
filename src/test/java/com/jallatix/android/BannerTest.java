/*
 * Builds a JallaTixAdBanner in code or from the jallatix_views layout and reads the HTML each web
 * view was given. Images and the lpg landing link must point into the Cache folder under
 * AppEnvironment.storagePath rather than to http. show, update and the view switcher must follow
 * page loads.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import com.kyle.sfc2.basketball.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner: request, cached resources, show once loaded, refresh, and what the config turns off. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * Keeps listener callbacks in order, copy-on-write so the test can read it while callbacks add
	 * to it.
	 */
	static final class Heard implements IJallaTixAdViewListener {
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onJallaTixAdViewHide(Object adView) {
			events.add("hide");
		}

		public void onJallaTixAdViewShow(Object adView) {
			events.add("show");
		}

		public void onJallaTixAdViewUpdate(Object adView) {
			events.add("update");
		}
	}

	Activity activity;
	Heard heard = new Heard();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String page(AdBridgeWebView view) {
		// The data of the last loadDataWithBaseURL call, which is the banner's generated HTML.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** The cached landing page that the ad's click leads to. */
	static String landing(AdBridgeWebView view) {
		return FileStore.readFile(new File(page(view).replaceAll("(?s).*lpg=file://([^']*)'.*", "$1")));
	}

	/** What the web view tells its client once the page has loaded. */
	static void loaded(AdBridgeWebView view) {
		// Calls onPageFinished as the WebView would, then idles the main looper so the work it
		// posted runs before the caller asserts.
		shadowOf(view).getWebViewClient().onPageFinished(view, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerMadeInCodeShowsItsCachedAdOnceLoadedThenUpdates() throws Exception {
		JallaTixAdBanner banner = new JallaTixAdBanner(activity, JallaTixAdSize.Size_320X48, "Pub 1",
				"sports", "data");
		banner.setJallaTixAdViewListener(heard);
		banner.setAnimeType(69);
		activity.setContentView(banner);

		runUntil(() -> heard.events.contains("show"));
		String cache = "file://" + AppEnvironment.storagePath + "/Cache/";
		assertTrue(page(banner.frontWebView).contains("<img src=\"" + cache));
		assertTrue(page(banner.frontWebView).contains("lpg=" + cache));
		assertFalse(page(banner.frontWebView).contains("http://"));
		// Shown but not yet loaded, so the switcher is still empty.
		assertEquals(0, banner.viewSwitcher.getChildCount());

		loaded(banner.frontWebView);
		assertEquals(1, banner.viewSwitcher.getChildCount());
		// With anime type 69 the in-animation is exactly a TranslateAnimation, not a subclass of
		// it.
		TranslateAnimation in = (TranslateAnimation) banner.viewSwitcher.getInAnimation();
		assertTrue(in.getClass() == TranslateAnimation.class);

		// After update, the back view holds the landing page for Pub 1.
		runUntil(() -> heard.events.size() == 2);
		assertEquals("update", heard.events.get(1));
		assertTrue(landing(banner.backWebView).contains("<h1>pub1</h1>"));
		// The front landing page moves to cached copies after the update, so the wait repeats
		// until no http link is left.
		runUntil(() -> !landing(banner.frontWebView).contains("http://"));
		assertTrue(landing(banner.frontWebView).contains("<img src=\"" + cache));
		// the page the landing page links is cached with its own image
		String terms = landing(banner.frontWebView).replaceAll("(?s).*href=\"file://([^\"]*)\".*", "$1");
		assertTrue(FileStore.readFile(new File(terms)).contains("<img src=\"" + cache));
	}

	@Test
	public void bannerFromLayoutAttributesRequestsItsAd() throws Exception {
		// The layout's attributes give size 480X72, custom data cd and the keyword football.
		activity.setContentView(R.layout.jallatix_views);
		JallaTixAdBanner banner = activity.findViewById(R.id.banner);
		banner.setJallaTixAdViewListener(heard);

		runUntil(() -> heard.events.contains("show"));
		assertEquals(JallaTixAdSize.Size_480X72, banner.adSize);
		assertEquals("cd", banner.getCustomData());
		assertTrue(page(banner.frontWebView).contains("alt=\"football\""));
		assertTrue(landing(banner.frontWebView).contains("<h1>xmlpub</h1>"));
	}
}
