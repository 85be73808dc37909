/*
 * Checks the finished tab's rows, its play intent and deleting with and without the output file.
 * finished() builds a completed task and writes a zero-filled output file of the given size where
 * the row expects it. delete() taps a row's delete button, can append another task while the bar
 * is open, then answers the bar. The checks show that the row picked when the bar opened is the
 * one removed, not whatever sits at row 0 on yes.
 */
package com.quasavex.converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.widget.DeleteSnackBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import tool.mp3.converter.R;

/** The finished list. */
@RunWith(RobolectricTestRunner.class)
public class FinishListTest {
	private static TaskItem finished(String name, String format, int size) throws Exception {
		TaskItem task = Jobs.task(new File("/movies/" + name + ".mkv"), name, format, "", "", "");
		task.setBitrate(128);
		task.setStatus(TaskItem.TASK_STATUS_COMPLETED);
		// The output path is the task's destination folder plus name and format, so that folder
		// must already exist.
		FileOutputStream out = new FileOutputStream(task.getDestPath() + name + "." + format);
		out.write(new byte[size]);
		out.close();
		return task;
	}

	/** Deletes the first row; a task that arrives is added while the bar asks. */
	private static Dialog delete(MainActivity main, ListView list, boolean alsoTheFile, TaskItem arrives) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		if (arrives != null) {
			main.appendFinishTask(arrives);
		}
		Dialog bar = ShadowDialog.getLatestDialog();
		assertTrue(bar instanceof DeleteSnackBar);
		CheckBox box = (CheckBox) bar.findViewById(R.id.snackbar_check);
		// The finished list offers the "also delete the file" box, unlike the queue's delete bar.
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setChecked(alsoTheFile);
		bar.findViewById(R.id.button_accept).performClick();
		return bar;
	}

	@Test
	public void rowsShowTheFilePlayItAndDeleteWithOrWithoutTheFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Jobs.startMain();
		TaskItem kept = finished("kept", "MP3", 2048);
		TaskItem gone = finished("gone", "OGG", 1536);
		main.appendFinishTask(kept);
		main.appendFinishTask(gone);
		File goneFile = new File(gone.getDestPath() + "gone.OGG");
		File keptFile = new File(kept.getDestPath() + "kept.MP3");

		ListView list = Jobs.list(main, 1);
		View row = list.getAdapter().getView(0, null, list);
		// Tasks appended later appear first, so "gone" is at row 0.
		assertEquals("gone", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals("128kb/s", ((TextView) row.findViewById(R.id.bitrate)).getText().toString());
		// The row size is the file length run through Share.getFormatedFileSize: 1536 bytes shows
		// as "1.50 KB".
		assertEquals("1.50 KB", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertEquals(goneFile.getPath(), ((TextView) row.findViewById(R.id.file_path)).getText().toString());
		assertEquals(R.drawable.format_ogg, shadowOf(((ImageView) row.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.play_btn).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(goneFile), play.getData());
		assertEquals("audio/*", play.getType());

		TaskItem newer = finished("newer", "WAV", 512);
		// While the bar is open, newer arrives at row 0. Yes must still remove "gone" and delete
		// its file, leaving newer's file in place.
		delete(main, list, true, newer);
		assertEquals(2, list.getCount());
		assertEquals(newer, list.getAdapter().getItem(0));
		assertFalse(goneFile.exists());
		assertTrue(new File(newer.getDestPath() + "newer.WAV").exists());
		// The empty-list background is hidden while any row remains.
		assertEquals(View.GONE, Jobs.tab(main, 1).getView().findViewById(R.id.finish_bg).getVisibility());
		// These remove "newer" and then "kept" without their files, so the file of "kept" is still
		// there.
		delete(main, list, false, null);
		delete(main, list, false, null);
		assertEquals(0, list.getCount());
		assertTrue(keptFile.exists());
		assertEquals(View.VISIBLE, Jobs.tab(main, 1).getView().findViewById(R.id.finish_bg).getVisibility());
	}
}
