/*
 * Negative-button handler for the action-3 click dialog; pressing it cancels the dialog and sends
 * no tracking event.
 */
package com.jallatix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AdClickHandlerCancelListener implements DialogInterface.OnClickListener {

   private AlertDialog dialog;

   AdClickHandlerCancelListener(AdClickHandler owner, AlertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(DialogInterface di, int whichButton) {
      this.dialog.cancel();
   }

}
