package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

/**
 * Horizontal search bar: logo, a single-line input that takes the remaining width, and a clear
 * button shown only while the input holds text.
 */
public final class JallaTixBaiduBar extends LinearLayout {

	private Context context;

	private ImageButton logoButton;
	private EditText searchInput;
	private ImageButton clearButton;

	private SearchTextWatcher textWatcher;
	private EnterKeyListener keyListener;
	private ClearClickListener clickListener;

	/**
	 * Programmatic constructor: white background and 20-pixel outer margins on the logo and the
	 * clear button.
	 */
	public JallaTixBaiduBar(Context context) {
		super(context);

		this.setOrientation(HORIZONTAL);

		this.context = context;
		setBackgroundColor(Color.WHITE);

		// 搜索标志
		logoButton = new ImageButton(context);
		// If the bundled asset cannot be opened, a platform search icon is set as the image
		// instead of the background.
		try {
			logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			logoButton.setBackgroundDrawable(Drawable.createFromStream(context
					.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e) {
			logoButton.setBackgroundDrawable(null);
			logoButton
					.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		logoParams.setMargins(20, 0, 0, 0);
		logoParams.gravity = Gravity.CENTER_VERTICAL;
		logoButton.setLayoutParams(logoParams);
		addView(logoButton);

		// 输入框
		searchInput = new EditText(context);
		// Weight 1 lets the input take all the width left after the two wrap-content buttons.
		LayoutParams searchParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		// Drops the EditText's own frame so the bar's background shows through.
		searchInput.setBackgroundDrawable(null);
		searchInput.setLayoutParams(searchParams);
		searchInput.setSingleLine(true);
		searchInput.setHint("百度一下");
		addView(searchInput);

		textWatcher = new SearchTextWatcher();
		searchInput.addTextChangedListener(textWatcher);

		keyListener = new EnterKeyListener();
		searchInput.setOnKeyListener(keyListener);

		// 清空标志
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			clearButton.setBackgroundDrawable(Drawable.createFromStream(context
					.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		clearParams.setMargins(0, 0, 20, 0);
		clearParams.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearParams);
		// Starts hidden because the input starts empty; SearchTextWatcher toggles it.
		clearButton.setVisibility(View.GONE);

		clickListener = new ClearClickListener();
		clearButton.setOnClickListener(clickListener);
		addView(clearButton);
	}

	/**
	 * Inflation constructor: uses the platform edit-text frame as the bar background and sets no
	 * margins; the children are otherwise built the same way.
	 */
	public JallaTixBaiduBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(HORIZONTAL);

		this.context = context;
		setBackgroundResource(android.R.drawable.edit_text);

		// 搜索标志
		logoButton = new ImageButton(context);
		try {
			logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			logoButton.setBackgroundDrawable(Drawable.createFromStream(context
					.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e) {
			logoButton.setBackgroundDrawable(null);
			logoButton
					.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		logoParams.gravity = Gravity.CENTER_VERTICAL;
		logoButton.setLayoutParams(logoParams);
		addView(logoButton);

		// 输入框
		searchInput = new EditText(context);
		// Fills the bar's height here, unlike the programmatic constructor.
		LayoutParams searchParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		searchInput.setBackgroundDrawable(null);
		searchInput.setLayoutParams(searchParams);
		searchInput.setSingleLine(true);
		searchInput.setHint("百度一下");
		addView(searchInput);

		textWatcher = new SearchTextWatcher();
		searchInput.addTextChangedListener(textWatcher);

		keyListener = new EnterKeyListener();
		searchInput.setOnKeyListener(keyListener);

		// 清空标志
		clearButton = new ImageButton(context);
		try {
			clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			clearButton.setBackgroundDrawable(Drawable.createFromStream(context
					.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e) {
			clearButton.setBackgroundDrawable(null);
			clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		clearParams.gravity = Gravity.CENTER_VERTICAL;
		clearButton.setLayoutParams(clearParams);
		clearButton.setVisibility(View.GONE);

		clickListener = new ClearClickListener();
		clearButton.setOnClickListener(clickListener);
		addView(clearButton);
	}

	/**
	 * Starts JallaTixActivity with the current text as "keyword", which may be empty. No new-task
	 * flag is set, so context must be able to start an activity directly.
	 */
	protected final void onStartBaiduSearch() {
		String keyword = searchInput.getText().toString();

		Intent i = new Intent(context, JallaTixActivity.class);
		i.putExtra("type", "baidu");
		i.putExtra("keyword", keyword);
		context.startActivity(i);
	}

	final class ClearClickListener implements OnClickListener {

		private JallaTixBaiduBar outer;

		private ClearClickListener() {
			this.outer = JallaTixBaiduBar.this;
		}

		/**
		 * Emptying the text fires afterTextChanged, which hides this button again.
		 */
		public final void onClick(View v) {
			outer.searchInput.setText("");
		}

	}

	final class EnterKeyListener implements OnKeyListener {

		private JallaTixBaiduBar outer;

		private EnterKeyListener() {
			this.outer = JallaTixBaiduBar.this;
		}

		/**
		 * Searches only on the key-up of Enter, so one press starts one search. The Enter key-down
		 * and all other keys return false and keep their default handling.
		 */
		public final boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean value = false;

			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					outer.onStartBaiduSearch();
					value = true;
				}
				break;

			default:
				break;
			}

			return value;
		}

	}

	final class SearchTextWatcher implements TextWatcher {

		private JallaTixBaiduBar outer;

		private SearchTextWatcher() {
			this.outer = JallaTixBaiduBar.this;
		}

		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Runs after every edit, including setText from code, so the clear button's visibility
		 * always follows whether the input is empty.
		 */
		public final void afterTextChanged(Editable s) {
			if (outer.searchInput.length() == 0) {
				outer.clearButton.setVisibility(View.GONE);
			} else {
				outer.clearButton.setVisibility(View.VISIBLE);
			}
		}

	}

}
