package com.alvelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvelin.adapters.AlveLinShareListAdapter;
import com.alvelin.util.AlveLinUtil;
import com.jallatix.android.JallaTixApkService;

import java.io.InputStream;
import java.util.ArrayList;

public class AlveLinWebView extends Activity{
	ImageView btnToLast, btnToNext, btnDoRefresh;
	WebView adWebView;
	/**
	 * View ids that BtnOnTouchListener switches on; the third button swaps its id between
	 * BTN_DO_REFRESH and BTN_DO_STOP so one view can do both.
	 */
	final static private int BTN_TO_LAST = 1;
	final static private int BTN_TO_NEXT = 2;
	final static private int BTN_DO_REFRESH = 3;
	final static private int BTN_DO_SHARE = 4;
	final static private int BTN_DO_CLOSE = 5;
	final static private int BTN_DO_STOP = 6;
	/**
	 * Id of the button bar, referenced by the web view's RelativeLayout.ABOVE rule so the page
	 * ends where the bar begins.
	 */
	final static private int BAR_ID = 51;
	ArrayList<BtnOnTouchListener> touchList;
	AdWebViewProgressBar adWebViewProgressBar;
	String adLink;
	/**
	 * Guards onWebViewLoad so it runs once per load, not for every progress step below 100.
	 */
	boolean isLoading = false;
	/**
	 * -1 means not yet read; setWinth fills it from the display width on first use.
	 */
	int screenWidth = -1;
	AlertDialog alertDialog;
	/**
	 * Flips to true on the first onPageFinished and stays true.
	 */
	private boolean isSendCountClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createContentView();
	}

	private void createContentView() {
		double density = AlveLinUtil.getDensity(this);
		// Heights 45, 35 and 10 are passed to AlveLinUtil together with the screen density.
		double barHeight = AlveLinUtil.convertToScreenPixels(45, density);
		double barBtnImgHeight = AlveLinUtil.convertToScreenPixels(35, density);
		double progressBarHeight = AlveLinUtil.convertToScreenPixels(10,
				density);

		FrameLayout container = new FrameLayout(this);
		FrameLayout.LayoutParams params_parent = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams params_porBar = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) progressBarHeight);

		adWebViewProgressBar = new AdWebViewProgressBar(this);
		adWebViewProgressBar.setVisibility(View.GONE);
		RelativeLayout webViewContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeLayoutParamsWebView = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeLayoutParamsWebView.addRule(RelativeLayout.ABOVE, BAR_ID);

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) barHeight);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		adWebView = new WebView(this);
		adWebView.setVerticalScrollBarEnabled(false);
		/**图片+按钮*/
		LinearLayout containerBar = new LinearLayout(this);
		containerBar.setId(BAR_ID);
		containerBar.setOrientation(LinearLayout.HORIZONTAL);
		containerBar.setBackgroundDrawable(getBarBg());

		// Every button shares these params with weight 1, so the bar's spare width is split evenly
		// among the five.
		LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) barBtnImgHeight, 1);
		layoutParamsBtn.gravity = Gravity.CENTER_VERTICAL;
		insertImgBtn(containerBar, layoutParamsBtn);
		webViewContainer.addView(containerBar, barParams);
		webViewContainer.addView(adWebView, relativeLayoutParamsWebView);
		// FrameLayout draws children in order, so the progress bar, added second, sits over the
		// top of the page rather than pushing it down.
		container.addView(webViewContainer, params_parent);
		container.addView(adWebViewProgressBar, params_porBar);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(container, params);
		init();
	}

	private BitmapDrawable getBarBg() {
		InputStream barBgStream = this.getClass().getResourceAsStream(
				"/com/alvelin/assets/webview_ad_bar_bgimg.png");
		BitmapDrawable barbgBitmapDrawable = new BitmapDrawable(barBgStream);
		barbgBitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		barbgBitmapDrawable.setDither(true);
		return barbgBitmapDrawable;
	}

	private void insertImgBtn(LinearLayout containerBar,
			LinearLayout.LayoutParams layoutParamsBtn) {

		BitmapDrawable btnToLastImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_back.png"));
		BitmapDrawable btnToLastHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_back_hover.png"));
		BitmapDrawable btnToLastGreyImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_back_grey.png"));

		BitmapDrawable btnToNextImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_next.png"));
		BitmapDrawable btnToNextHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_next_hover.png"));
		BitmapDrawable btnToNextGreyImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_next_grey.png"));

		BitmapDrawable btnDoRefreshImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_refresh.png"));
		BitmapDrawable btnDoRefreshHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_refresh_hover.png"));

		BitmapDrawable btnDoStopImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_pause.png"));
		BitmapDrawable btnDoStopHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_pause_hover.png"));
		
		BitmapDrawable btnDoShareImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_share.png"));
		BitmapDrawable btnDoShareHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_share_hover.png"));
		
		BitmapDrawable btnDoCloseImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_close.png"));
		BitmapDrawable btnDoCloseHoverImg = new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_close_hover.png"));

		// Back and forward start grey with no touch listener; the listener waits in the view's tag
		// until loadComplete finds history to move through.
		btnToLast = new ImageView(this);
		btnToLast.setId(BTN_TO_LAST);
		btnToLast.setImageDrawable(btnToLastGreyImg);
		btnToLast.setTag(new BtnOnTouchListener(btnToLastHoverImg, btnToLastImg));

		btnToNext = new ImageView(this);
		btnToNext.setId(BTN_TO_NEXT);
		btnToNext.setImageDrawable(btnToNextGreyImg);
		btnToNext.setTag(new BtnOnTouchListener(btnToNextHoverImg, btnToNextImg));

		btnDoRefresh = new ImageView(this);
		// Starts in the stop state, but no listener is attached until onWebViewLoad sets
		// touchList.get(1).
		btnDoRefresh.setId(BTN_DO_STOP);
		btnDoRefresh.setImageDrawable(btnDoStopImg);
		
		// index 0: refresh listener, index 1: stop listener
		touchList = new ArrayList<BtnOnTouchListener>();
		touchList.add(new BtnOnTouchListener(btnDoRefreshHoverImg, btnDoRefreshImg));
		touchList.add(new BtnOnTouchListener(btnDoStopHoverImg, btnDoStopImg));
		btnDoRefresh.setTag(touchList);

		ImageView btnDoShare = new ImageView(this);
		btnDoShare.setId(BTN_DO_SHARE);
		btnDoShare.setImageDrawable(btnDoShareImg);
		btnDoShare.setOnTouchListener(new BtnOnTouchListener(btnDoShareHoverImg,btnDoShareImg));
		
		ImageView btnDoClose = new ImageView(this);
		btnDoClose.setId(BTN_DO_CLOSE);
		btnDoClose.setImageDrawable(btnDoCloseImg);
		btnDoClose.setOnTouchListener(new BtnOnTouchListener(btnDoCloseHoverImg,btnDoCloseImg));

		containerBar.addView(btnToLast, layoutParamsBtn);
		containerBar.addView(btnToNext, layoutParamsBtn);
		containerBar.addView(btnDoRefresh, layoutParamsBtn);
		containerBar.addView(btnDoShare, layoutParamsBtn);
		containerBar.addView(btnDoClose, layoutParamsBtn);
	}

	private void init() {
		adWebView.setWebViewClient(new webViewClient());
		// Precondition: the intent must carry extras with a non-null "link", since loadFilter
		// calls startsWith on it. A "tel:" or "market" link is handed off and the activity
		// finishes without showing a page.
		adLink = getIntent().getExtras().getString("link");
		if(loadFilter(adLink) != -1){
			finish();
		}else{
			adWebView.setDownloadListener(new ApkDownloadListener());
			adWebView.setWebChromeClient(new ProWebChromeClient());
			WebSettings webSettings = adWebView.getSettings();  
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true);
			// Before API 17 every public method of a bridged object, inherited
			// ones included, is reachable from page script.
			if (Build.VERSION.SDK_INT >= 17) {
				adWebView.addJavascriptInterface(new AdViewJsObj(), "local_obj");
			}
			//support Zoom
			webSettings.setSupportZoom(true);   
			adWebView.loadUrl(adLink);
		}
	}
	/**
	 * Passes the URL and a file name guessed from the URL, content disposition and MIME type to
	 * the service in a bundle under "ExtraData" with action 0, then closes the activity.
	 */
	class ApkDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent updateIntent = new Intent(AlveLinWebView.this, JallaTixApkService.class);
			Bundle download = new Bundle();
			download.putInt("action", 0);
			download.putString("lpg", url);
			download.putString("name", URLUtil.guessFileName(url, contentDisposition, mimetype));
			updateIntent.putExtra("ExtraData", download);
			startService(updateIntent);
			finish();
		}
		
	}
	final class AdViewJsObj{
		public void setWinth(int width){
			// Example: a 720-pixel display and width 1440 give arg1 = 720 / 1440 * 100 = 50. A
			// width of 0 divides as a float to infinity, which the int cast turns into
			// Integer.MAX_VALUE.
			screenWidth = screenWidth == -1 ? getWindowManager().getDefaultDisplay().getWidth():screenWidth;

			Message msg = new Message();
		
		
			msg.arg1 = (int)(screenWidth*1f/width*100);
			if(screenWidth < width - 100){
				System.out.println("width - 100-->"+(width - 100));
			}
		}
	}
	
	/**
	 * 进度判断，改变 刷新按钮的状态
	 */
	private void onWebViewLoad() {
		// Sets the flag first so later progress callbacks below 100 skip this method.
		isLoading = true;
		btnDoRefresh.setImageDrawable(new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_pause.png")));
		btnDoRefresh.setId(BTN_DO_STOP);
		btnDoRefresh.setOnTouchListener(touchList.get(1));
	}
	
	private void loadComplete() {
		
		isLoading = false;
		// Back and forward are re-checked after every load; when there is no history the listener
		// is removed, so touching the grey image does nothing.
		if (adWebView.canGoBack()) {
			btnToLast.setImageDrawable(new BitmapDrawable(this.getClass()
					.getResourceAsStream(
							"/com/alvelin/assets/webview_bar_back.png")));
			btnToLast.setOnTouchListener((OnTouchListener) btnToLast.getTag());
		} else {
			btnToLast.setImageDrawable(new BitmapDrawable(this.getClass()
					.getResourceAsStream(
							"/com/alvelin/assets/webview_bar_back_grey.png")));
			btnToLast.setOnTouchListener(null);
		}

		if (adWebView.canGoForward()) {
			btnToNext.setImageDrawable(new BitmapDrawable(this.getClass()
					.getResourceAsStream(
							"/com/alvelin/assets/webview_bar_next.png")));
			btnToNext.setOnTouchListener((OnTouchListener) btnToNext.getTag());
		} else {
			btnToNext.setImageDrawable(new BitmapDrawable(this.getClass()
					.getResourceAsStream(
							"/com/alvelin/assets/webview_bar_next_grey.png")));
			btnToNext.setOnTouchListener(null);
		}
		btnDoRefresh.setImageDrawable(new BitmapDrawable(this.getClass()
				.getResourceAsStream(
						"/com/alvelin/assets/webview_bar_refresh.png")));
		// Restoring this id makes the shared listener's switch reload instead of stop on the next
		// tap.
		btnDoRefresh.setId(BTN_DO_REFRESH);
		btnDoRefresh.setOnTouchListener(touchList.get(0));
	}

	/**
	 * 触屏时按钮变化的事件处理
	 * 
	 */
	private class BtnOnTouchListener implements OnTouchListener {

		/**
		 * downImg is shown while pressed and upImg on release.
		 */
		Drawable downImg, upImg;

		public BtnOnTouchListener(Drawable downImg, Drawable upImg) {
			super();
			this.downImg = downImg;
			this.upImg = upImg;
		}

		public boolean onTouch(View view, MotionEvent event) {
			// Returns true for every event, so the view's own click handling never runs. Only
			// ACTION_UP triggers an action, and other event types leave the image unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) view).setImageDrawable(downImg);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				((ImageView) view).setImageDrawable(upImg);
				if (adWebView != null) {
					int viewId = view.getId();
					switch (viewId) {
					case BTN_TO_LAST:
						adWebView.goBack();
						break;
					case BTN_TO_NEXT:
						adWebView.goForward();
						break;
					case BTN_DO_SHARE:
						alert();
						break;
					case BTN_DO_REFRESH:
						adWebView.reload();
						break;
					case BTN_DO_STOP:
						adWebView.stopLoading();
						// Called directly so the bar returns to refresh and the history buttons
						// update as soon as loading stops.
						loadComplete();
						break;
					case BTN_DO_CLOSE:
						finish();
						break;
					default:
						break;
					}
				}
			}
			return true;
		}
	}
	
	private void alert(){
		ListView listView = new ListView(AlveLinWebView.this);
		listView.setAdapter(new AlveLinShareListAdapter(AlveLinWebView.this, adLink));
		listView.setScrollingCacheEnabled(false);
		Builder builder = new AlertDialog.Builder(
				AlveLinWebView.this);
		builder.setTitle("选择分享方式");
		builder.setView(listView);
		// Stored so onPause can cancel the dialog if it is still showing.
		alertDialog = builder.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

	class ProWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 0 is ignored. Example: 10 calls onWebViewLoad, 60 does nothing more because
			// isLoading is already true, and 100 calls loadComplete.
			if(newProgress > 0){
				adWebViewProgressBar.setProgress(newProgress);
				if (newProgress < 100) {
					if(!isLoading){
						onWebViewLoad();
					}
				} else {
					loadComplete();
				}
			}
			
			super.onProgressChanged(view, newProgress);
		}

	}
	// Returns 0 when the url was handed to another app, -1 when the web view should load it
	private int loadFilter(String url){
		// Returns 0 even when no dialer or market app exists, so the web view never tries to load
		// these schemes itself.
		if(url.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no dialer on this device
			}
		}else if(url.contains("market://")){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			int size = this.getPackageManager().queryIntentActivities(intent, 0).size();
			// The activity query avoids the ActivityNotFoundException that startActivity would
			// throw when no app handles the market URI.
			if(size > 0){
				startActivity(intent);
			}else{
				Toast.makeText(this, "无可用市场", 200).show();
			}
		}else{
			return -1;
		}
		return 0;
	}
	class webViewClient extends WebViewClient {

		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			int result = loadFilter(url);
			// Returning true stops the WebView from loading a URL already handed to another app; a
			// -1 result falls to the default behaviour.
			if(result == 0){
				return true;
			}else if(result == 1){
				return false;
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		
		}

		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!isSendCountClick) {
				isSendCountClick = true;
			}
			super.onPageFinished(view, url);
		}

	}
	@Override
	protected void onPause() {
		
		// Cancelling on every pause means the share dialog is never still showing when the
		// activity resumes.
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	Handler setWedViewScaleHandler = new Handler(){
		public void handleMessage(Message msg) {
			// zoomOut returns false once no further zoom-out is possible, so the loop leaves the
			// page fully zoomed out.
			boolean isZO = adWebView.zoomOut(); 
			while(isZO){
				isZO = adWebView.zoomOut(); 
			}
			
			super.handleMessage(msg);
		};
	};

}
