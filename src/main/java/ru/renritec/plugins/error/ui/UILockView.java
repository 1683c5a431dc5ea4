/*
 * Full-size dark grey overlay that starts hidden and shows one block of white, large, multi-line
 * text centred in it. updateText only replaces the text; showing and hiding is left to the caller.
 */
package ru.renritec.plugins.error.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UILockView extends LinearLayout {

	private TextView textView;

	public UILockView(Context context) {
		this(context, null);
	}

	public UILockView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Starts hidden so nothing covers the player until an error is shown.
		setVisibility(View.INVISIBLE);
		setBackgroundColor(Color.DKGRAY);

		//TextView
		textView = new TextView(context);
		// Multi-line so long error texts wrap instead of being cut to one line.
		textView.setSingleLine(false);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		// Called after setTextAppearance, so this colour and size (in sp) override those of the
		// appearance.
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(22);

		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centres the text vertically in the inner row, while the row's own gravity centres it
		// horizontally.
		lParams.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(textView, lParams);
		// The inner layout fills this view, so the text is centred within the whole overlay.
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void updateText(String text) {
		textView.setText(text);
	}
}
