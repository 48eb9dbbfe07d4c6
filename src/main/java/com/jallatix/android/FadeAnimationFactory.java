/*
 * Supplies one-second alpha fades for ad transitions: entering goes from transparent to opaque,
 * exiting the reverse, and the ad size argument is ignored.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FadeAnimationFactory extends AnimationProvider {

   @Override
   public Animation createEnterAnimation(int adSize) {
      AlphaAnimation enterAnimation = new AlphaAnimation(0f, 1f);
      enterAnimation.setDuration(1000);
      return enterAnimation;
   }

   @Override
   public Animation createExitAnimation(int adSize) {
      AlphaAnimation exitAnimation = new AlphaAnimation(1f, 0f);
      exitAnimation.setDuration(1000);
      return exitAnimation;
   }

}
