/*
 * Supplies the rows of a list that lets the user send or open an ad link with another installed
 * app. The constructor asks the package manager once for activities that accept the link as
 * ACTION_SEND text, then for activities that can VIEW it as a URI. It builds one icon-and-label
 * row for each match and stores an explicit intent as that row's tag. After that the adapter only
 * serves the prebuilt rows, and tapping a row starts the intent it carries.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelin.util.AlveLinUtil;

import java.util.ArrayList;
import java.util.List;

public class AlveLinShareListAdapter extends BaseAdapter {

	private Context context;
	private String adLink;
	private PackageManager packageManager;
	/**
	 * Built once in the constructor and never changed; it is null when the context, link or
	 * package manager is missing, and getCount() reports that as an empty list.
	 */
	private ArrayList<LinearLayout> layoutList;
	private List<ResolveInfo> packList;

	private static final int SHARE_MODEL_EMAIL = 512;
	private static final int SHARE_MODEL_BROWSER = 513;

	public AlveLinShareListAdapter(Context context, String adLink) {
		this.context = context;
		this.adLink = adLink;
		packageManager = this.context == null ? null : this.context
				.getPackageManager();
		layoutList = getAllShareApp();
	}

	private ArrayList<LinearLayout> getAllShareApp() {
		if (context == null || adLink == null || packageManager == null) {
			return null;
		}
		ArrayList<LinearLayout> list = new ArrayList<LinearLayout>();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Only activities whose filters match the MIME type "plain/text" are listed; the link
		// travels as EXTRA_TEXT.
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, adLink);
		packList = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo re : packList) {
			// Each row gets its own clone because getViewByResolveInfo sets the target class on
			// the intent it receives; with one shared intent, every row would open the last app.
			LinearLayout layout = getViewByResolveInfo(re, (Intent) intent
					.clone(), SHARE_MODEL_EMAIL);
			if (layout != null) {
				list.add(layout);
			}
		}

		// The view rows follow the send rows, so an app that matches both queries appears twice.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adLink));
		packList = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo re : packList) {
			LinearLayout layout = getViewByResolveInfo(re, new Intent(
					Intent.ACTION_VIEW, Uri.parse(adLink)),
					SHARE_MODEL_BROWSER);
			if (layout != null) {
				list.add(layout);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return layoutList == null ? 0 : layoutList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row; the row is available only from getView().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and always returns the prebuilt row, so rows are never recycled;
		// because getCount() returns 0 for a null list, this is not called in that case.
		return layoutList.get(position);
	}

	private LinearLayout getViewByResolveInfo(ResolveInfo re, Intent intent,
			int type) {
		intent.setClassName(re.activityInfo.packageName, re.activityInfo.name);
		// The cast requires the context to be an Activity; the icon side (40) and the text height
		// (25) are converted to pixels with its display density.
		double density = AlveLinUtil.getDensity((Activity) context);
		double imageWidth = AlveLinUtil.convertToScreenPixels(40, density);
		double imageHeight = imageWidth;
		double textHeight = AlveLinUtil.convertToScreenPixels(25, density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(re.loadIcon(packageManager));
		LinearLayout.LayoutParams layoutParams_image = new LinearLayout.LayoutParams(
				(int) imageWidth, (int) imageHeight);
		layoutParams_image.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(imageView, layoutParams_image);
		TextView textView = new TextView(context);
		textView.setText(re.loadLabel(packageManager));
		textView.setTextSize(15);
		textView.setSingleLine(true);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) textHeight);
		layoutParams_text.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(textView, layoutParams_text);
		layout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The explicit intent travels as the row's tag, and the click listener reads it back from
		// the clicked view.
		layout.setTag(intent);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity((Intent) v.getTag());
			}
		});
		return layout;
	}

}
