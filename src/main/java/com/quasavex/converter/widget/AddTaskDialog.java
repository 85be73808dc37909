/*
 * Collects a source video, a format and a bitrate, then hands off to an EditDialog for the output
 * details and turns that dialog's answer into a waiting TaskItem. The picker is started on the
 * hosting Activity, so the chosen Uri only reaches this dialog if the Activity passes it to
 * setSelectedData. Accept is refused until mVideoPath holds a path. The format and bitrate are
 * read when Accept is pressed and are captured for the EditDialog callback.
 */
package com.quasavex.converter.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;

import java.io.File;

import tool.mp3.converter.R;

/**
 * Picks the source video (the picker's Uri comes back through MainActivity.onActivityResult and
 * setSelectedData), the format and the bitrate; Accept goes on to EditDialog for the folder, name
 * and tags, whose Accept hands the new task to the listener.
 */
public class AddTaskDialog extends AnimatedDialog {
	/**
	 * The Activity must match this code in its result handling to route the Uri back here.
	 */
	public static final int REQUEST_PICK_VIDEO = 301;

	public AddTaskDialog(Activity activity) {
		super(activity, R.layout.dialog_add_task);
		// The Activity is kept apart from the Dialog's context because startActivityForResult and
		// the content resolver need it.
		this.activity = activity;
	}

	OnResultListener onResultListener;
	Activity activity;
	String mVideoPath = "";
	TextView txVideoPath;
	Spinner spFormat;
	Spinner spBitrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txVideoPath = (TextView) findViewById(R.id.video_path);
		spFormat = (Spinner) findViewById(R.id.format_spinner);
		spBitrate = (Spinner) findViewById(R.id.bitrate_spinner);
		// 96 kb/s, the default bitrate of a TaskItem.
		spBitrate.setSelection(1);
		findViewById(R.id.select_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				activity.startActivityForResult(intent, REQUEST_PICK_VIDEO);
			}
		});
		findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mVideoPath stays "" until setSelectedData finds a path, so Accept only shows a
				// toast and the dialog stays open.
				if (mVideoPath.equals("")) {
					Toast.makeText(context, R.string.no_video, Toast.LENGTH_SHORT).show();
				} else {
					dismiss();
					showEditDialog();
				}
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A file Uri gives its path, a content Uri the path the media store holds for it.
	 */
	public void setSelectedData(Uri uri) {
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			// Asks the media store for the DATA column. A null cursor or an empty result leaves
			// path null, so the earlier choice is kept.
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path != null) {
			mVideoPath = path;
			txVideoPath.setText(path);
		}
	}

	private void showEditDialog() {
		File video = new File(mVideoPath);
		String name = video.getName();
		// Drops the extension only when a dot follows at least one character. For example,
		// "clip0.mkv" gives "clip0", while ".mkv" is kept whole.
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		String folder = Share.sCurrentDefaultPath;
		// Output goes next to the video when no default folder exists or when the setting asks for
		// it. Otherwise it goes to the default folder.
		if (Share.OUTPUT_FOURCE_SAME_AS_VIDEO || Share.sOutputPathStats == 1) {
			folder = video.getParent() + File.separator;
		}
		final String format = (String) spFormat.getSelectedItem();
		// The bitrate spinner's items are number strings; an item that is not a number would make
		// parseInt throw.
		final int bitrate = Integer.parseInt((String) spBitrate.getSelectedItem());

		EditDialog editDialog = new EditDialog(activity);
		editDialog.setData(folder, name);
		// The title starts as the video's name, and the artist and album start empty.
		editDialog.setMataData(name, "", "");
		editDialog.setOnAcceptButtonClickListener(new EditDialog.OnResultListener() {
			@Override
			public void onResult(String destPath, String fileName, String title, String artist,
					String album) {
				TaskItem task = new TaskItem();
				task.setSourceFile(mVideoPath);
				task.setDestPath(destPath);
				task.setDestFileName(fileName);
				task.setDestFormat(format);
				task.setMetaTitle(title);
				task.setMetaAtrist(artist);
				task.setMetaAlbum(album);
				task.setBitrate(bitrate);
				// A new task always starts as waiting, whatever was typed.
				task.setStatus(TaskItem.TASK_STATUS_WAITING);
				if (onResultListener != null) {
					onResultListener.onResult(task);
				}
			}
		});
		editDialog.show();
	}

	public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public interface OnResultListener {
		public void onResult(TaskItem task);
	}
}
