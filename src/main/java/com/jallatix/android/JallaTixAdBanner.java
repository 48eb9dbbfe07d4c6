/*
 * Ad banner that, each time an ad finishes loading, chooses a transition type and installs
 * matching enter and exit animations on the inherited view switcher. The exit animation's listener
 * swaps the front and back web views once the old ad has left, then clears the one now at the
 * back.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

public final class JallaTixAdBanner extends AdRefreshView {
	/**
	 * Animation code the banner falls back to when the adanimation config value is 0; 1 asks for a
	 * random choice.
	 */
	private int animeType = 1;
	/**
	 * Last applied type; starting at 1, it never equals a resolved type, because 1 is always
	 * turned into 65 to 69, so the first load always installs animations.
	 */
	private int currentAnimeType = 1;

	public JallaTixAdBanner(Context context, String publisherID, String keyword, String customData) {
		super(context, publisherID, keyword, customData);
	}

	public JallaTixAdBanner(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}
	
	public JallaTixAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getAnimeType() {
		return animeType;
	}
	public final void setAnimeType(int animeType) {
		this.animeType = animeType;
	}
	
	@Override
	protected final void onLoadAdFinish() {
		int animationType = (Integer)ConfigManager.getInstance().getConfig("adanimation");
		if(animationType == 0) {
			animationType = this.animeType;
		}
		// 1 means pick one of the animations 65..69 at random
		if(animationType == 1) {
			// Math.random() lies in [0, 1), so selected lies in [0, 5) and the cast gives 0 to 4:
			// for example 0.73 gives 3.65, so type 68.
			double selected = (Math.random() * 5.0);
			animationType = 65 + (int)selected;
		}
		// Animations are rebuilt only when the type changes, so a repeated type keeps the ones
		// already on the switcher.
		if(this.currentAnimeType != animationType) {
			this.currentAnimeType = animationType;
			AnimationProvider aniProvider = null;
			switch(animationType) {
			case 65:
				aniProvider = new RotateAnimationProvider();
				break;
			case 66:
				aniProvider = new SlideAnimationVertical();
				break;
			case 67:
				aniProvider = new SlideAnimationRight();
				break;
			case 68:
				aniProvider = new FadeAnimationFactory();
				break;
			case 69:
				aniProvider = new SlideAnimationFactory();
				break;
			// Unknown codes, including 0 when both config and animeType are 0, fall back to the
			// fade animation.
			default:
				aniProvider = new FadeAnimationFactory();
				break;
			}
			this.viewSwitcher.setInAnimation(aniProvider.createEnterAnimation(this.adSize));
			Animation exitAni = aniProvider.createExitAnimation(this.adSize);
			exitAni.setAnimationListener(new AnimationSwapListener());
			this.viewSwitcher.setOutAnimation(exitAni);
		} 		
		super.onLoadAdFinish();
	}
	
	final class AnimationSwapListener implements Animation.AnimationListener {
		private JallaTixAdBanner banner;
		
		private AnimationSwapListener() {
			this.banner = JallaTixAdBanner.this;
		}
		
		@Override
		public final void onAnimationStart(Animation animation) {
			
		}		
		
		@Override
		public final void onAnimationEnd(Animation animation) {
			AdBridgeWebView tempWebView = this.banner.frontWebView;
			this.banner.frontWebView = this.banner.backWebView;
			this.banner.backWebView = tempWebView;
			// The view just moved to the back no longer shows, so its cache and drawing are
			// cleared.
			this.banner.backWebView.clearCache(true);
			this.banner.backWebView.destroyDrawingCache();
			this.banner.backWebView.clearView();	
		}
		
		@Override
		public final void onAnimationRepeat(Animation animation) {
			
		}
	}
	
	@Override
	protected final void switchAdView() {
		// Only resets adViewState to 0; the front and back web views are swapped by the exit
		// animation's listener instead.
		this.adViewState = 0;
	}
}
