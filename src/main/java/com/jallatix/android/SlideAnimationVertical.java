/*
 * Translates by the ad's height over 1000 ms: entry runs from minus the height to 0 and exit from
 * 0 to plus the height, so ads move downward.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 上划入和下划出动画
 *
 */
final class SlideAnimationVertical extends AnimationProvider {

	@Override
	public final Animation createEnterAnimation(final int adSize) {
		float offsetY = -1.0F * JallaTixAdSize.getHeightForSize(adSize);
		TranslateAnimation in = new TranslateAnimation(0.0F, 0.0F, offsetY, 0.0F);
		in.setDuration(1000L);
		return in;
	}

	@Override
	public final Animation createExitAnimation(final int adSize) {
		float offsetY = JallaTixAdSize.getHeightForSize(adSize);
		TranslateAnimation out = new TranslateAnimation(0.0F, 0.0F, 0.0F, offsetY);
		out.setDuration(1000L);
		return out;
	}
}
