/*
 * Translates by the ad's width over 1000 ms: entry runs from minus the width to 0 and exit from 0
 * to plus the width, so ads move left to right.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 右划入和右划出动画
 *
 */
final class SlideAnimationRight extends AnimationProvider {

	@Override
	public final Animation createExitAnimation(int adSize) {
		float offsetX = JallaTixAdSize.getWidthForSize(adSize);
		TranslateAnimation out = new TranslateAnimation(0.0F, offsetX, 0.0F,
				0.0F);
		out.setDuration(1000L);
		return out;
	}

	@Override
	public final Animation createEnterAnimation(int adSize) {
		float offsetX = -1.0F * JallaTixAdSize.getWidthForSize(adSize);
		TranslateAnimation in = new TranslateAnimation(offsetX, 0.0F, 0.0F, 0.0F);
		in.setDuration(1000L);
		return in;
	}
}
