// Replacement for the material design library's ButtonIcon (not served by any registry):
// a button with a word whose icon, when set, shows at its left.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonIcon extends Button {
	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int resId) {
		setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
}
