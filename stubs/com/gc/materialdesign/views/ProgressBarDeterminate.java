// Replacement for the material design library's ProgressBarDeterminate (not served by any
// registry): a horizontal determinate bar from 0 to its max.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {
	public ProgressBarDeterminate(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
