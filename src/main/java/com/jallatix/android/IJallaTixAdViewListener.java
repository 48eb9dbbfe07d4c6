/*
 * Callback contract for an ad view being shown, hidden or updated; each method receives the view
 * as a plain Object.
 */
package com.jallatix.android;

public interface IJallaTixAdViewListener {

   public abstract void onJallaTixAdViewHide(Object adView);

   public abstract void onJallaTixAdViewShow(Object adView);

   public abstract void onJallaTixAdViewUpdate(Object adView);

}
