/*
 * Opens AlveLinWebView through Robolectric with a link extra, then checks on the shadow web view
 * and the shadow activity what each tap, progress callback and kind of link leads to. Bar controls
 * are found by id through the parent of btnToLast. Apps that accept an intent are registered with
 * the shadow package manager so that resolving the intent finds them.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.jallatix.android.JallaTixApkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** AlveLinWebView: the landing page, its bar, and the links it hands to other apps. */
@RunWith(RobolectricTestRunner.class)
public class AlveLinWebViewTest {

	static final String LINK = "http://inmobi.api.example/lp/a.html";

	/**
	 * setup() takes the activity through create, start and resume, so the link has already been
	 * handled or loaded when this returns.
	 */
	static AlveLinWebView open(String link) {
		return Robolectric.buildActivity(AlveLinWebView.class, new Intent().putExtra("link", link)).setup().get();
	}

	/**
	 * Sends a down event and then an up event at (1, 1), the sequence a finger tap produces.
	 */
	static void tap(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** An app on the device that takes the intent. */
	static void install(Intent intent, String packageName) {
		// The package is set on both activityInfo and its applicationInfo. The share test later
		// reads the started component's package from this entry.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void barButtonsActOnThePage() {
		AlveLinWebView page = open(LINK);
		assertEquals(LINK, shadowOf(page.adWebView).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(page.adWebView).getWebChromeClient();

		// At 40 percent the page is still loading: the refresh button carries id 6 and the bar
		// shows 40.
		chrome.onProgressChanged(page.adWebView, 40);
		assertEquals(6, page.btnDoRefresh.getId());
		assertEquals(40, page.adWebViewProgressBar.getProgress());
		// The first tap only changes the button's id from 6 to 3; just the tap made at id 3 counts
		// as a reload, giving one in all.
		tap(page.btnDoRefresh);
		assertEquals(3, page.btnDoRefresh.getId());
		tap(page.btnDoRefresh);
		assertEquals(1, shadowOf(page.adWebView).getReloadInvocations());

		// Two history entries make both back and forward possible. Progress 100 before each tap
		// puts the bar into its loaded state before the button is used.
		shadowOf(page.adWebView).pushEntryToHistory(LINK);
		shadowOf(page.adWebView).pushEntryToHistory("http://inmobi.api.example/lp/b.html");
		chrome.onProgressChanged(page.adWebView, 100);
		tap(page.btnToLast);
		assertEquals(1, shadowOf(page.adWebView).getGoBackInvocations());
		chrome.onProgressChanged(page.adWebView, 100);
		tap(page.btnToNext);
		assertEquals(1, shadowOf(page.adWebView).getGoForwardInvocations());

		// The control with id 5 in the bar closes the landing page.
		tap(((View) page.btnToLast.getParent()).findViewById(5));
		assertTrue(page.isFinishing());
	}

	@Test
	public void telMarketAndShareLinksGoToTheAppsThatTakeThem() {
		// A tel: link loads no page: the activity starts ACTION_DIAL and finishes at once.
		AlveLinWebView dialer = open("tel:10086");
		assertEquals(Intent.ACTION_DIAL, shadowOf(dialer).getNextStartedActivity().getAction());
		assertTrue(dialer.isFinishing());
		// With checkActivities(true), starting an activity that nothing resolves throws. The page
		// still finishes, so a failed dial start does not escape.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(open("tel:10086").isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// tel: embedded in an http URL must not be taken for a dial link; the page loads that URL
		// as usual.
		String hotel = "http://inmobi.api.example/lp/hotel:a.html";
		assertEquals(hotel, shadowOf(open(hotel).adWebView).getLastLoadedUrl());

		open("market://details?id=x");
		assertEquals("无可用市场", ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=y"));
		install(market, "com.market");
		assertEquals(Intent.ACTION_VIEW, shadowOf(open("market://details?id=y")).getNextStartedActivity().getAction());

		AlveLinWebView page = open(LINK);
		// The intent must equal the one the page queries, type included, or the shadow package
		// manager will not match it.
		Intent share = new Intent(Intent.ACTION_SEND).setType("plain/text");
		install(share, "com.mail");
		install(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), "com.browser");
		// Id 4 opens a dialog listing one row per resolving app, the mail app and the browser, 2
		// in all. Row 0 starts the mail app with the link as EXTRA_TEXT.
		tap(((View) page.btnToLast.getParent()).findViewById(4));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView apps = (ListView) shadowOf(dialog).getView();
		assertEquals(2, apps.getAdapter().getCount());
		apps.getAdapter().getView(0, null, apps).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals("com.mail", started.getComponent().getPackageName());
		assertEquals(LINK, started.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadStartsTheApkService() {
		AlveLinWebView page = open(LINK);

		// An apk download is handed to JallaTixApkService with action 0 and the name from the
		// Content-Disposition header, and the page then finishes.
		shadowOf(page.adWebView).getDownloadListener().onDownloadStart(
				"http://sdk-host.example/get/4711", "", "attachment; filename=\"game.apk\"",
				"application/vnd.android.package-archive", 10);

		Intent service = shadowOf(page).getNextStartedService();
		assertEquals(JallaTixApkService.class.getName(), service.getComponent().getClassName());
		Bundle download = service.getBundleExtra("ExtraData");
		assertEquals(0, download.getInt("action"));
		assertEquals("game.apk", download.getString("name"));
		assertTrue(page.isFinishing());
	}
}
