/*
 * A confirmation bar that stores its text, button labels, check-box flag and listener in the
 * constructor and applies them in onCreate. Only the yes button reaches the listener, and it
 * dismisses the bar first. The listener is called without a null check, so one must be supplied.
 */
package com.quasavex.converter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import tool.mp3.converter.R;

/**
 * A bar at the bottom that asks to confirm a removal, optionally with an "also delete the file"
 * check box. Yes closes it and answers whether the box is checked; no only closes it.
 */
public class DeleteSnackBar extends Dialog {
	String text;
	String yes;
	String no;
	boolean showCheckBox;
	OnResultClickListener onResultClickListener;

	public DeleteSnackBar(Activity activity, String text, String yes, String no,
			boolean showCheckBox, OnResultClickListener listener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.text = text;
		this.yes = yes;
		this.no = no;
		this.showCheckBox = showCheckBox;
		this.onResultClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snackbar);
		((TextView) findViewById(R.id.snackbar_text)).setText(text);
		final CheckBox checkBox = (CheckBox) findViewById(R.id.snackbar_check);
		// INVISIBLE rather than GONE keeps the bar's layout the same whether or not the box is
		// shown.
		checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.INVISIBLE);
		ButtonFlat buttonYes = (ButtonFlat) findViewById(R.id.button_accept);
		buttonYes.setText(yes);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A hidden box always answers false, even if it is checked.
				onResultClickListener.onResult(showCheckBox && checkBox.isChecked());
			}
		});
		ButtonFlat buttonNo = (ButtonFlat) findViewById(R.id.button_cancel);
		buttonNo.setText(no);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No answers nothing, so the caller only hears about a confirmed removal.
				dismiss();
			}
		});
	}

	public interface OnResultClickListener {
		public void onResult(boolean isChecked);
	}
}
