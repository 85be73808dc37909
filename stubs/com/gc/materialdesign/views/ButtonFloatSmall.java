// Replacement for the material design library's ButtonFloatSmall (not served by any registry):
// a plain button that carries a word in place of the icon.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloatSmall extends Button {
	public ButtonFloatSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
