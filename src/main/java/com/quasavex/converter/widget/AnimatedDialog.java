/*
 * Base for the app's dialogs: each subclass passes its layout, and that layout must contain
 * contentDialog and dialog_rootView. show() starts the enter animations. dismiss() only starts the
 * exit animations and closes the window once the content animation ends, so isShowing() stays true
 * for the length of that animation.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tool.mp3.converter.R;

/**
 * A translucent dialog whose content (contentDialog) and backdrop (dialog_rootView) animate in on
 * show and out on dismiss, as EditDialog and SettingDialog do.
 */
abstract class AnimatedDialog extends Dialog {
	protected final Context context;
	private final int layout;
	private View view;
	private View backView;

	AnimatedDialog(Context context, int layout) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, which is why it
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layout);
		view = findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first show, which sets view and backView before they are
		// animated.
		super.show();
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
		backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
	}

	@Override
	public void dismiss() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_main_hide_amination);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The real dismiss waits for the hide animation, so the dialog stays up and
				// clickable until then.
				AnimatedDialog.super.dismiss();
			}
		});
		view.startAnimation(anim);
		backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin));
	}
}
