/*
 * Bridges JavaScript in an ad web page to native actions. Each public method is a
 * @JavascriptInterface entry point that turns the page's arguments into AdTask tracking events
 * and, for clicks, into an Android action. Impressions arrive as a URL-encoded JSON array. Clicks
 * arrive as a query string whose "action" value picks one of four actions: opening the ad
 * activity, starting an APK download service, dialing a number or viewing a URL. Every click path
 * dispatches a tracking task with code 2005 before it acts.
 */
package com.jallatix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdClickHandler {

   /**
    * Used to build dialogs and to start activities and services; destoryJavascriptAgent clears it.
    */
   Context context;
   /**
    * This field and the next two fill any identifier the page leaves out; publisherId and
    * customData below are always taken from the fields, never from the page.
    */
   String adGroupId;
   String adId;
   String token;
   String publisherId;
   String customData;

   AdClickHandler(Context context) {
      this.context = context;
   }

   /**
    * Drops the context, after which any click action that builds a dialog, intent or service has
    * no context to use, so call it only once the page can no longer reach this bridge.
    */
   public void destoryJavascriptAgent() {
      this.context = null;
   }

   /**
    * Decodes the argument, parses it as a JSON array and dispatches one code-2004 task per
    * element; each element needs "adgroupid" and "adid" strings. For example
    * [{"adgroupid":"g1","adid":"a1"}] yields one task with AdGroupID g1, AdID a1 and the shared
    * token. A JSONException stops the loop silently: elements before it stay dispatched and the
    * rest are dropped.
    */
   @JavascriptInterface
   public void impressiontrack(String jsonStr) {
      try {
         JSONArray adStatisticsJson = new JSONArray(URLDecoder.decode(jsonStr));
         for (int i = 0; i < adStatisticsJson.length(); i++) {
            JSONObject adStatisticsObject = adStatisticsJson.getJSONObject(i);
            AdTask task = new AdTask();
            task.params.putString("AdGroupID", adStatisticsObject
                  .getString("adgroupid"));
            task.params.putString("AdID", adStatisticsObject
                  .getString("adid"));
            if (adStatisticsObject.has("token"))
               task.params.putString("Token", adStatisticsObject
                     .getString("token"));
            else
               task.params.putString("Token", this.token);
            // CustomData is added only when set, while PublisherID is always written, even when
            // null.
            if (this.customData != null)
               task.params.putString("CustomData",
                     this.customData);
            task.params.putString("PublisherID",
                  this.publisherId);
            TrackerHandlerRegistry.getInstance().dispatch(2004,
                  task);
         }

      } catch (JSONException e) {
      }
   }

   /**
    * Parses the query string into a map and branches on its "action" value: 1 opens the ad
    * activity, 2 downloads an APK, 3 asks before dialing, 4 opens a URL, and any other value does
    * nothing. "action" must be present and numeric, or Integer.valueOf throws before anything is
    * tracked.
    */
   @JavascriptInterface
   public void clickAd(String queryString) {
      HashMap<String, String> paramsMap = JallaTixURIUtility.parserURIQuery(queryString);
      // The event type travels in the map so the helper methods read it from there; this is the
      // only difference from onWebClickAd's setup (2 here, 8 there).
      paramsMap.put("eventtype", String.valueOf(2));

      int operationType = Integer.valueOf(paramsMap.get("action"));
      switch (operationType) {
         case 1:
            this.openAdActivity(paramsMap);
            break;
         case 2:
            this.downloadApk(paramsMap);
            break;
         // Tracks the click at once but defers dialing: the dialog shows the page's "tip" text, OK
         // sends a second event and dials, and Cancel only closes the dialog.
         case 3: {
            AdTask task = new AdTask();
            task.params.putString("EventType", paramsMap.get("eventtype"));

            // Each identifier prefers the page's value and falls back to the shared field; "tag"
            // has no fallback and is left out when absent.
            if (paramsMap.containsKey("token"))
               task.params.putString("Token", paramsMap.get("token"));
            else
               task.params.putString("Token", this.token);

            if (paramsMap.containsKey("adid"))
               task.params.putString("AdID", paramsMap.get("adid"));
            else
               task.params.putString("AdID", this.adId);

            if (paramsMap.containsKey("adgroupid"))
               task.params.putString("AdGroupID", paramsMap.get("adgroupid"));
            else
               task.params.putString("AdGroupID", this.adGroupId);

            if (paramsMap.containsKey("tag"))
               task.params.putString("Tag", paramsMap.get("tag"));

            if (this.customData != null)
               task.params.putString("CustomData",
                     this.customData);
            task.params.putString("PublisherID",
                  this.publisherId);

            TrackerHandlerRegistry.getInstance().dispatch(2005,
                  task);
            // Needs a live context; because it is cancelable, a back press also dismisses it
            // without the OK event or the dial.
            AlertDialog alert = new AlertDialog.Builder(this.context).create();
            alert.setMessage(paramsMap.get("tip"));
            alert.setCancelable(true);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new AdClickHandlerOkListener(this, paramsMap));
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new AdClickHandlerCancelListener(this, alert));
            alert.show();
         }
            break;
         case 4:
            this.openUrl(paramsMap);
            break;
         default:
            break;
      }
   }

   /**
    * Same branching as clickAd but stamped with event type 8, and action 3 dials at once with no
    * confirmation dialog.
    */
   @JavascriptInterface
   public void onWebClickAd(String queryString) {
      HashMap<String, String> paramsMap = JallaTixURIUtility.parserURIQuery(queryString);
      paramsMap.put("eventtype", String.valueOf(8));

      int operationType = Integer.valueOf(paramsMap.get("action"));
      switch (operationType) {
         case 1:
            this.openAdActivity(paramsMap);
            break;
         case 2:
            this.downloadApk(paramsMap);
            break;
         case 3:
            // Action 3 sends two code-2005 tasks, first with event type 8 and then with event type
            // 5, the same pair clickAd sends across its dialog, before dialing.
            AdTask adTask = new AdTask();
            adTask.params.putString("EventType", paramsMap.get("eventtype"));
            if (paramsMap.containsKey("token"))
               adTask.params.putString("Token", paramsMap.get("token"));
            else
               adTask.params.putString("Token", this.token);

            if (paramsMap.containsKey("adid"))
               adTask.params.putString("AdID", paramsMap.get("adid"));
            else
               adTask.params.putString("AdID", this.adId);

            if (paramsMap.containsKey("adgroupid"))
               adTask.params.putString("AdGroupID", paramsMap.get("adgroupid"));
            else
               adTask.params.putString("AdGroupID", this.adGroupId);

            if (paramsMap.containsKey("tag"))
               adTask.params.putString("Tag", paramsMap.get("tag"));

            if (this.customData != null)
               adTask.params.putString("CustomData",
                     this.customData);
            adTask.params.putString("PublisherID",
                  this.publisherId);

            TrackerHandlerRegistry.getInstance().dispatch(2005,
                  adTask);
            AdTask countAdTask = new AdTask();
            countAdTask.params.putString("EventType",
                  String.valueOf(5));

            if (paramsMap.containsKey("token"))
               countAdTask.params.putString("Token", paramsMap.get("token"));
            else
               countAdTask.params.putString("Token", this.token);

            if (paramsMap.containsKey("adid"))
               countAdTask.params.putString("AdID", paramsMap.get("adid"));
            else
               countAdTask.params.putString("AdID", this.adId);

            if (paramsMap.containsKey("adgroupid"))
               countAdTask.params.putString("AdGroupID", paramsMap.get("adgroupid"));
            else
               countAdTask.params.putString("AdGroupID", this.adGroupId);

            if (paramsMap.containsKey("tag"))
               countAdTask.params.putString("Tag", paramsMap.get("tag"));

            if (this.customData != null)
               countAdTask.params.putString("CustomData",
                     this.customData);
            countAdTask.params.putString("PublisherID",
                  this.publisherId);

            TrackerHandlerRegistry.getInstance().dispatch(2005,
                  countAdTask);
            Intent intent = new Intent(Intent.ACTION_DIAL,
                  Uri.parse(paramsMap.get("lpg").replace("tel://", "tel:")));
            this.context.startActivity(intent);
            break;
         case 4:
            this.openUrl(paramsMap);
            break;
         default:
            break;
      }
   }

   /**
    * Tracks the click, then hands "lpg" to ACTION_VIEW, so whatever app handles that URI opens it.
    */
   private void openUrl(HashMap<String, String> params) {
      AdTask countClickTask = new AdTask();
      countClickTask.params.putString("EventType", params.get("eventtype"));

      if (params.containsKey("token"))
         countClickTask.params.putString("Token", params.get("token"));
      else
         countClickTask.params.putString("Token", this.token);

      if (params.containsKey("adid"))
         countClickTask.params.putString("AdID", params.get("adid"));
      else
         countClickTask.params.putString("AdID", this.adId);

      if (params.containsKey("adgroupid"))
         countClickTask.params.putString("AdGroupID", params.get("adgroupid"));
      else
         countClickTask.params.putString("AdGroupID", this.adGroupId);

      if (params.containsKey("tag"))
         countClickTask.params.putString("Tag", params.get("tag"));

      if (this.customData != null)
         countClickTask.params.putString("CustomData",
               this.customData);
      countClickTask.params.putString("PublisherID",
            this.publisherId);

      TrackerHandlerRegistry.getInstance().dispatch(2005,
            countClickTask);

      Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(params.get("lpg")));
      this.context.startActivity(intent);
   }

   /**
    * Tracks the click first, then starts the APK service only when external storage exists and is
    * writable; otherwise it shows a toast, and the click stays tracked though nothing downloads.
    */
   private void downloadApk(HashMap<String, String> params) {
      AdTask task = new AdTask();
      task.params.putString("EventType", params.get("eventtype"));
      if (params.containsKey("token"))
         task.params.putString("Token", params.get("token"));
      else
         task.params.putString("Token", this.token);
      if (params.containsKey("adid"))
         task.params.putString("AdID", params.get("adid"));
      else
         task.params.putString("AdID", this.adId);
      if (params.containsKey("adgroupid"))
         task.params.putString("AdGroupID", params.get("adgroupid"));
      else
         task.params.putString("AdGroupID", this.adGroupId);
      if (params.containsKey("tag"))
         task.params.putString("Tag", params.get("tag"));

      if (this.customData != null)
         task.params.putString("CustomData",
               this.customData);
      task.params.putString("PublisherID",
            this.publisherId);
      TrackerHandlerRegistry.getInstance().dispatch(2005,
            task);

      File sdcardDirectory = Environment.getExternalStorageDirectory();
      if (sdcardDirectory.exists() && sdcardDirectory.canWrite()) {
         Intent intent = new Intent(this.context, JallaTixApkService.class);
         Bundle data = new Bundle();
         data.putInt("action", 0);
         data.putString("lpg", params.get("lpg"));
         // Without a "name" key the file name is the last path segment of the URL, e.g.
         // ".../dl/game.apk" gives "game.apk".
         if (params.containsKey("name"))
            data.putString("name", params.get("name"));
         else
            data.putString("name",
                  new File(params.get("lpg")).getName());
         intent.putExtra("ExtraData", data);
         this.context.startService(intent);
      } else
         Toast.makeText(this.context, "Can't find sdcard!", 5).show();
   }

   /**
    * Tracks the click, then opens the ad activity with type "ad" and the landing page in "lpg".
    */
   private void openAdActivity(HashMap<String, String> params) {
      AdTask task = new AdTask();
      task.params.putString("EventType", params.get("eventtype"));
      if (params.containsKey("token"))
         task.params.putString("Token", params.get("token"));
      else
         task.params.putString("Token", this.token);

      if (params.containsKey("adid"))
         task.params.putString("AdID", params.get("adid"));
      else
         task.params.putString("AdID", this.adId);

      if (params.containsKey("adgroupid"))
         task.params.putString("AdGroupID", params.get("adgroupid"));
      else
         task.params.putString("AdGroupID", this.adGroupId);
      if (params.containsKey("tag"))
         task.params.putString("Tag", params.get("tag"));

      if (this.customData != null)
         task.params.putString("CustomData", this.customData);
      task.params.putString("PublisherID", this.publisherId);

      TrackerHandlerRegistry.getInstance().dispatch(2005, task);

      Intent intent = new Intent(this.context, JallaTixActivity.class);
      intent.putExtra("type", "ad");
      intent.putExtra("lpg", params.get("lpg"));
      // These extras copy the raw query values, so they are null when the page omits them; the
      // shared fallbacks used for tracking are not applied, while pid and customdata come from the
      // shared fields.
      intent.putExtra("adid", params.get("adid"));
      intent.putExtra("adgroupid", params.get("adgroupid"));
      intent.putExtra("token", params.get("token"));
      intent.putExtra("pid", this.publisherId);
      if (this.customData != null)
         intent.putExtra("customdata", this.customData);
      this.context.startActivity(intent);
   }
}
