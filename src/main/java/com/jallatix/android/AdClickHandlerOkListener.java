/*
 * Positive-button handler for the action-3 click dialog. It keeps the owning AdClickHandler and
 * the parsed click parameters, so that confirming sends a second tracking task and then opens the
 * dialer with the ad's number.
 */
package com.jallatix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

final class AdClickHandlerOkListener implements DialogInterface.OnClickListener {

   private AdClickHandler owner;
   private HashMap<String, String> params;

   AdClickHandlerOkListener(AdClickHandler owner, HashMap<String, String> params) {
      this.owner = owner;
      this.params = params;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Uses event type 5 with code 2005; identifiers come from the stored parameters and fall
      // back to the owner's shared fields, and "tag" is sent only when present.
      AdTask task = new AdTask();
      task.params.putString("EventType", String
            .valueOf(5));

      if (this.params.containsKey("token"))
         task.params.putString("Token", this.params.get("token"));
      else
         task.params.putString("Token", this.owner.token);

      if (this.params.containsKey("adid"))
         task.params.putString("AdID", this.params.get("adid"));
      else
         task.params.putString("AdID", this.owner.adId);

      if (this.params.containsKey("adgroupid"))
         task.params.putString("AdGroupID", this.params.get("adgroupid"));
      else
         task.params.putString("AdGroupID", this.owner.adGroupId);

      if (this.params.containsKey("tag"))
         task.params.putString("Tag", this.params.get("tag"));

      if (this.owner.customData != null)
         task.params.putString("CustomData",
               this.owner.customData);
      task.params.putString("PublisherID",
            this.owner.publisherId);

      TrackerHandlerRegistry.getInstance().dispatch(2005,
            task);
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(this.params.get("lpg").replace("tel://", "tel:")));
      this.owner.context.startActivity(intent);
   }
}
