/*
 * Presents a translucent, animated dialog for editing an output file name, a destination folder
 * and three tag fields (title, artist, album), then hands the accepted values to an
 * OnResultListener. Callers store the starting values with setData and setMataData; onCreate then
 * finds the views, wires the buttons and copies those values into them. Accept validates every
 * field through Share, shows a tip beside each one that fails, and reports only when all pass.
 * Both show and dismiss run enter and exit animations, and the real dismissal waits for the exit
 * animation to finish.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.quasavex.converter.util.Share;

import tool.mp3.converter.R;

public class EditDialog extends Dialog {

	public EditDialog(Context context) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
	}

	/**
	 * Optional callback; when it is null an accepted edit just closes the dialog.
	 */
	OnResultListener onResultListener;

	View view;
	View backView;
	Context context;
	ImageView radioA;
	ImageView radioB;
	EditText etFileName;
	EditText etTitle;
	EditText etArtist;
	EditText etAlbum;
	TextView txDestPath;
	ButtonFlat buttonAccept;
	ButtonFlat buttonCancel;
	ButtonFloatSmall btnChangeDefault;
	TextView txInvalidTip0;
	TextView txInvalidTip1;
	TextView txInvalidTip2;
	TextView txInvalidTip3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set. initListener and
		// initSetting both need the views that initView finds, so the three init steps must run in
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);
		initView();
		initListener();
		initSetting();
	}

	public void initView() {
		view = findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		txDestPath = (TextView) this.findViewById(R.id.dest_file_path);
		txInvalidTip0 = (TextView) this.findViewById(R.id.invalid_tip0);
		txInvalidTip1 = (TextView) this.findViewById(R.id.invalid_tip1);
		txInvalidTip2 = (TextView) this.findViewById(R.id.invalid_tip2);
		txInvalidTip3 = (TextView) this.findViewById(R.id.invalid_tip3);
		etFileName = (EditText) this.findViewById(R.id.txt_name);
		etTitle = (EditText) this.findViewById(R.id.music_title);
		etArtist = (EditText) this.findViewById(R.id.music_artist);
		etAlbum = (EditText) this.findViewById(R.id.music_album);
		buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
		buttonCancel = (ButtonFlat) findViewById(R.id.button_cancel);
		btnChangeDefault = (ButtonFloatSmall) findViewById(R.id.change_default);
	}

	public void initListener() {
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four checks run even after one fails, so every invalid field gets its own
				// tip in a single press.
				boolean isFoundError = false;
				// Clears tips left over from an earlier failed attempt before the fields are
				// checked again.
				txInvalidTip0.setVisibility(View.GONE);
				txInvalidTip1.setVisibility(View.GONE);
				txInvalidTip2.setVisibility(View.GONE);
				txInvalidTip3.setVisibility(View.GONE);
				
				// The file name uses a different rule from the three tag fields.
				if(!Share.isValidFileName(etFileName.getText() + "")) {
					isFoundError = true;
		    		txInvalidTip0.setVisibility(View.VISIBLE);
				}
				if(!Share.isValidString(etTitle.getText() + "")) {
					isFoundError = true;
		    		txInvalidTip1.setVisibility(View.VISIBLE);
				}
				if(!Share.isValidString(etArtist.getText() + "")) {
					isFoundError = true;
		    		txInvalidTip2.setVisibility(View.VISIBLE);
				}
				if(!Share.isValidString(etAlbum.getText() + "")) {
					isFoundError = true;
		    		txInvalidTip3.setVisibility(View.VISIBLE);
				}
				
				if(!isFoundError) {
					// dismiss only starts the hide animation, so the listener runs while the
					// dialog is still on screen; Accept is disabled so it answers only once.
					buttonAccept.setEnabled(false);
					dismiss();
					if (onResultListener != null) {
						// The tags are trimmed but the file name is passed as typed; destPath is
						// whatever the text view holds now, which may be a folder picked through
						// the browser.
						onResultListener
								.onResult(txDestPath.getText() + "",
										etFileName.getText() + "",
										(etTitle.getText() + "").trim(),
										(etArtist.getText() + "").trim(),
										(etAlbum.getText() + "").trim());
					}
				} else {
					// On any failure the dialog stays open with the tips shown, and only a toast
					// is added.
					Toast.makeText(context, context.getResources().getString(R.string.error_found), Toast.LENGTH_SHORT).show();
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog through the animated dismiss and never calls the
				// listener.
				dismiss();
			}
		});
		
		btnChangeDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new browser is created on each press, and its result only updates the text
				// view; nothing is reported until Accept is pressed.
				FolderBroswerDialog dialog = new FolderBroswerDialog(context);
				dialog.setOnAcceptButtonClickListener(new FolderBroswerDialog.OnResultListener() {
					@Override
					public void onResult(String path) {
						txDestPath.setText(path);
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Pending values held until initSetting copies them into the views.
	 */
	private String mDestPath;
	private String mDestFileName;
	private String mTitle;
	private String mArtist;
	private String mAlbum;

	/**
	 * This runs only from onCreate, so values given to setData or setMataData after the dialog is
	 * created do not reach the views unless this is called again.
	 */
	public void initSetting() {
		txDestPath.setText(mDestPath);
		etFileName.setText(mDestFileName);
		etTitle.setText(mTitle);
		etArtist.setText(mArtist);
		etAlbum.setText(mAlbum);
	}

	public void setData(String destPath, String destName) {
		mDestPath = destPath;
		mDestFileName = destName;
	}

	public void setMataData(String title, String artist, String album) {
		mTitle = title;
		mArtist = artist;
		mAlbum = album;
	}

	@Override
	public void show() {
		// super.show comes first because on the first call it creates the dialog, and only then
		// are view and backView assigned and ready to animate.
		super.show();
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.dialog_main_show_amination));
		backView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.dialog_root_show_amin));
	}

	public ButtonFlat getButtonAccept() {
		return buttonAccept;
	}

	/**
	 * initView assigns this field in onCreate, so a button set before the dialog is created is
	 * replaced there.
	 */
	public void setButtonAccept(ButtonFlat buttonAccept) {
		this.buttonAccept = buttonAccept;
	}

	public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	public void dismiss() {
		// Hiding is deferred: the window is removed in onAnimationEnd by calling the base Dialog
		// dismiss, since calling this override there would start the animation again.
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
				EditDialog.super.dismiss();
			}
		});
		Animation backAnim = AnimationUtils.loadAnimation(context,
				R.anim.dialog_root_hide_amin);
		view.startAnimation(anim);
		backView.startAnimation(backAnim);
	}

	/**
	 * Receives the destination folder, the file name and the trimmed title, artist and album after
	 * a successful Accept.
	 */
	public interface OnResultListener {
		public void onResult(String destPath, String fileName, String title,
				String artist, String album);
	}
}
