/*
 * Lets the user choose where output goes: mode 0 writes to a default folder, which can be changed,
 * and mode 1 writes beside the source. Each choice is written at once to the default
 * SharedPreferences and mirrored in the static fields Share.sOutputPathStats and
 * Share.sCurrentDefaultPath. initSetting loads both values, applies them and records a snapshot.
 * Accept compares that snapshot with the current statics and tells the listener whether anything
 * changed.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonIcon;
import com.quasavex.converter.util.Share;

import tool.mp3.converter.R;

public class SettingDialog extends Dialog {

	public SettingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
	}
	OnResultListener onResultListener;
	View view;
	View backView;
	Context context;
	ButtonIcon radioA;
	ButtonIcon radioB;
	TextView txDestPath;
	ButtonFlat buttonAccept;
	ButtonFlat buttonCancel;
	ButtonFloatSmall btnChangeDefault;
	String buttonCancelText;
	/**
	 * Snapshot of the default path and mode taken in initSetting; Accept compares against these
	 * values.
	 */
	String mOriginalPath = "";
	int mOriginState = 0;

	public void addCancelButton(String text) {
		buttonCancelText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting);
		initView();
		initListener();
		initSetting();
		
	}
	
	
	
	

	public void initView() {
		view = findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
		btnChangeDefault = (ButtonFloatSmall) findViewById(R.id.change_default);
		radioA = (ButtonIcon) findViewById(R.id.radio_default);
		radioB = (ButtonIcon) findViewById(R.id.radio_same);
		txDestPath = (TextView) findViewById(R.id.dest_file_path);
	}

	public void initListener() {
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Choices were already saved when they were clicked, so Accept only reports
				// whether anything differs from the snapshot.
				dismiss();
				if (onResultListener != null) {
					// For example, opening in mode 0 with folder X and picking radioB makes the
					// state 1, so the result is true; switching to B and back to A leaves state 0
					// and folder X, so the result is false.
					if (mOriginState != Share.sOutputPathStats
							|| !mOriginalPath.equals(Share.sCurrentDefaultPath))
						onResultListener.onResult(true);
					else
						onResultListener.onResult(false);
				}
			}
		});
		
		
		radioA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Share.OUTPUT_FOURCE_SAME_AS_VIDEO is set, mode 0 is refused and a toast
				// with the no_sdcard string is shown instead.
				if(!Share.OUTPUT_FOURCE_SAME_AS_VIDEO){
					enableRadioA();
					// commit writes the preference synchronously, so the mode is kept even if the
					// dialog is never accepted.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("output_folder_status", 0).commit();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
				}
			}
		});
		radioB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableRadioB();
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("output_folder_status", 1).commit();
			}
		});
		btnChangeDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderBroswerDialog dialog = new FolderBroswerDialog(context);
				dialog.setOnAcceptButtonClickListener(new FolderBroswerDialog.OnResultListener() {
					@Override
					public void onResult(String path) {
						// The new folder is shown, saved and put in the shared static, so the
						// Accept comparison sees the change.
						txDestPath.setText(path);
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(context);
						settings.edit().putString("output_folder_default",path).commit();
						Share.sCurrentDefaultPath = path;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The folder change button works only in mode 0; mode 1 disables it because no default folder
	 * is used there.
	 */
	private void enableRadioA() {
		radioB.setImageResource(R.drawable.radio_unselected);
		radioA.setImageResource(R.drawable.radio_selected);
		Share.sOutputPathStats = 0;
		btnChangeDefault.setEnabled(true);
	}
	
	private void enableRadioB() {
		radioA.setImageResource(R.drawable.radio_unselected);
		radioB.setImageResource(R.drawable.radio_selected);
		Share.sOutputPathStats = 1;
		btnChangeDefault.setEnabled(false);
	}

	public void initSetting() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int outputSetting = settings.getInt("output_folder_status", 0);
		// The forced flag overrides a stored 0 and shows mode 1, but the stored preference is left
		// unchanged.
		if (!Share.OUTPUT_FOURCE_SAME_AS_VIDEO && outputSetting == 0) {
			enableRadioA();
		} else {
			enableRadioB();
		}

		// When no folder has been saved yet, Share.ORITINAL_DEFAULT_OUTPUT_FORLDER is used.
		Share.sCurrentDefaultPath = settings.getString("output_folder_default", Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
		txDestPath.setText(Share.sCurrentDefaultPath);
		// The snapshot is taken after the mode and path are applied, so a forced switch to mode 1
		// at open does not count as a change.
		mOriginalPath = Share.sCurrentDefaultPath;
		mOriginState = Share.sOutputPathStats;
	}

	@Override
	public void show() {
		super.show();
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.dialog_main_show_amination));
		backView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.dialog_root_show_amin));
	}
	
	

	public ButtonFlat getButtonAccept() {
		return buttonAccept;
	}
	public void setButtonAccept(ButtonFlat buttonAccept) {
		this.buttonAccept = buttonAccept;
	}
	public ButtonFlat getButtonCancel() {
		return buttonCancel;
	}
	public void setButtonCancel(ButtonFlat buttonCancel) {
		this.buttonCancel = buttonCancel;
	}

	public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	public void dismiss() {
		// As in the other dialog, the window is removed only when the content animation ends,
		// through the base dismiss.
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.dialog_main_hide_amination);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				SettingDialog.super.dismiss();
			}
		});
		Animation backAnim = AnimationUtils.loadAnimation(context,
				R.anim.dialog_root_hide_amin);
		view.startAnimation(anim);
		backView.startAnimation(backAnim);
		
	}

	/**
	 * isChanged is true when the output mode or the default folder differs from its value when the
	 * dialog opened.
	 */
	public interface OnResultListener {
		public void onResult(Boolean isChanged);
	}
}
