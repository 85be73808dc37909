/*
 * Fills one text with the task's fields through a format string and closes on Accept.
 */
package com.quasavex.converter.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasavex.converter.entity.TaskItem;

import tool.mp3.converter.R;

/**
 * Shows the fields of one task.
 */
public class DetailDialog extends AnimatedDialog {
	TaskItem task;

	public DetailDialog(Activity activity, TaskItem task) {
		super(activity, R.layout.dialog_detail);
		this.task = task;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The eight arguments are passed in the format string's order. The bitrate is passed as an
		// int, so the string supplies its own unit.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.detail_text)).setText(context.getString(R.string.detail_text,
				task.getSourceFile(), task.getDestPath(), task.getDestFileName(),
				task.getDestFormat(), task.getBitrate(), task.getMetaTitle(),
				task.getMetaAtrist(), task.getMetaAlbum()));
		findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
