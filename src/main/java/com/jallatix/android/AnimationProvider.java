package com.jallatix.android;

import android.view.animation.Animation;

/**
 * Supplies the enter and exit animations for an ad size.
 */
abstract class AnimationProvider {
	
	public abstract Animation createEnterAnimation(int adSize);

	public abstract Animation createExitAnimation(int adSize);

}
