/*
 * Spin transition for the banner: enter and exit each make one full turn about the view's centre
 * over 1000 ms, and adSize is ignored.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class RotateAnimationProvider extends AnimationProvider {

	@Override
	public final Animation createEnterAnimation(final int adSize) {
		RotateAnimation enterAnime = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnime.setDuration(1000);
		return enterAnime;
	}

	@Override
	public final Animation createExitAnimation(final int adSize) {
		// Going from -360 to 0 turns the exit in the same direction as the enter.
		RotateAnimation exitAnime = new RotateAnimation(-360.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		exitAnime.setDuration(1000);
		return exitAnime;
	}

}
