package com.jallatix.android;

import android.view.animation.Animation;

/**
 * Supplies the enter and exit animations for a given direction value.
 */
abstract class AnimationProvider {
	
	public abstract Animation createEnterAnimation(int direction);

	public abstract Animation createExitAnimation(int direction);

}
