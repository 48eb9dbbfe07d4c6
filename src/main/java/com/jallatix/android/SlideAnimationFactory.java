/*
 * Builds the banner's horizontal slide, each part lasting one second. A new ad enters from the
 * right, offset by the width JallaTixAdSize gives for its size, and the old ad leaves to the left
 * by that same width.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 左划入和左划出动画
 *
 */
final class SlideAnimationFactory extends AnimationProvider {

	@Override
	public final Animation createEnterAnimation(int adSize) {
		float offsetX = JallaTixAdSize.getWidthForSize(adSize);
		TranslateAnimation in = new TranslateAnimation(offsetX, 0.0F, 0.0F, 0.0F);
		in.setDuration(1000L);
		return in;
	}

	@Override
	public final Animation createExitAnimation(int adSize) {
		float offsetX = -1.0F * JallaTixAdSize.getWidthForSize(adSize);
		TranslateAnimation out = new TranslateAnimation(0.0F, offsetX, 0.0F, 0.0F);
		out.setDuration(1000L);
		return out;
	}
}
