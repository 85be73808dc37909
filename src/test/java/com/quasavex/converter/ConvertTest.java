/*
 * Exercises the conversion queue on a started MainActivity with mounted storage. Tasks are added
 * straight to the first tab's TaskListFragment. Rows are read after idling, pause and resume go
 * through each row's command button, and delete and detail go through the row's popup menu.
 * Jobs.waitConverted returns the notifications shown until the queue settles. The tests use these
 * notifications to check order and errors, and read the finished tab to see which tasks completed.
 */
package com.quasavex.converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.widget.DeleteSnackBar;
import com.quasavex.converter.widget.DetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import tool.mp3.converter.R;

/** Converting the queue, pause and resume, and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	private File root;
	private MainActivity main;
	private TaskListFragment tasks;

	@Before
	public void startMain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		main = Jobs.startMain();
		tasks = (TaskListFragment) Jobs.tab(main, 0);
	}

	/**
	 * A file with a video extension but text content, so its conversion fails.
	 */
	private File notAVideo() throws Exception {
		File file = new File(root, "bad.mp4");
		FileWriter writer = new FileWriter(file);
		writer.write("not a video");
		writer.close();
		return file;
	}

	private View row(int position) {
		// Idles first so the list has laid out its children before one is read.
		Jobs.idle(20);
		return Jobs.list(main, 0).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the looper until the first row shows a percent above 0. */
	private void waitForProgress() throws InterruptedException {
		// Polls up to 200 times, each time sleeping 50 ms and idling. The pattern rejects "0%" and
		// any non-percent text such as a status word.
		for (int i = 0; i < 200 && !text(row(0), R.id.progerss_pencent).matches("[1-9]\\d*%"); i++) {
			Thread.sleep(50);
			Jobs.idle(100);
		}
		assertTrue(text(row(0), R.id.progerss_pencent).matches("[1-9]\\d*%"));
	}

	@Test
	public void queueConvertsInOrderWithTagsAndGoesOnAfterAnError() throws Exception {
		tasks.addTaskToList(Jobs.task(Jobs.makeVideo(new File(root, "one.mkv"), 2), "one", "MP3", "T1", "A1", "B1"));
		tasks.addTaskToList(Jobs.task(notAVideo(), "bad", "MP3", "", "", ""));
		tasks.addTaskToList(Jobs.task(Jobs.makeVideo(new File(root, "two.mkv"), 2), "two", "OGG", "T2", "A2", "B2"));
		List<String> notifications = Jobs.waitConverted(main);

		// The error on the middle task does not stop the queue, and the notifications follow the
		// order the tasks were added.
		assertEquals(Arrays.asList("one.MP3", "Convert error: bad.MP3", "two.OGG"), notifications);
		ListView finished = Jobs.list(main, 1);
		assertEquals(2, finished.getCount());
		// The finished list shows the newest task first.
		assertEquals("two", ((TaskItem) finished.getAdapter().getItem(0)).getDestFileName());
		assertEquals("one", ((TaskItem) finished.getAdapter().getItem(1)).getDestFileName());
		String out = root + "/video_audio/audio/";
		String tags = Jobs.tags(new File(out + "one.MP3"));
		// The newlines around each tag make the check match whole lines only.
		assertTrue(tags, tags.contains("\ntitle=T1\n") && tags.contains("\nartist=A1\n") && tags.contains("\nalbum=B1\n"));
		tags = Jobs.tags(new File(out + "two.OGG"));
		assertTrue(tags, tags.contains("\ntitle=T2\n") && tags.contains("\nartist=A2\n") && tags.contains("\nalbum=B2\n"));

		// The failed task stays in the queue with the error status shown in place of a percent.
		assertEquals(1, Jobs.list(main, 0).getCount());
		assertEquals(TaskItem.TASK_STATUS_ERROR, ((TaskItem) Jobs.list(main, 0).getAdapter().getItem(0)).getStatus());
		assertEquals(main.getString(R.string.error), text(row(0), R.id.progerss_pencent));
	}

	@Test
	public void runningAndWaitingTasksPauseAndResume() throws Exception {
		TaskItem longTask = Jobs.task(Jobs.longVideo(), "long", "MP3", "", "", "");
		TaskItem shortTask = Jobs.task(Jobs.makeVideo(new File(root, "short.mkv"), 1), "short", "MP3", "", "", "");
		tasks.addTaskToList(longTask);
		tasks.addTaskToList(shortTask);
		waitForProgress();
		// Pausing the waiting task first, then the running one, leaves nothing to complete.
		row(1).findViewById(R.id.cmd_btn).performClick();
		assertEquals(TaskItem.TASK_STATUS_SUSPEND, shortTask.getStatus());
		row(0).findViewById(R.id.cmd_btn).performClick();
		Jobs.waitConverted(main);
		assertEquals(TaskItem.TASK_STATUS_SUSPEND, longTask.getStatus());
		assertEquals(main.getString(R.string.suspend), text(row(0), R.id.progerss_pencent));
		assertEquals(0, Jobs.list(main, 1).getCount());

		row(0).findViewById(R.id.cmd_btn).performClick();
		waitForProgress();
		// After back is confirmed, the resumed conversion must keep running and finish.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.idle(0);
		assertFalse(main.isFinishing());
		Jobs.waitConverted(main);
		assertEquals(TaskItem.TASK_STATUS_COMPLETED, longTask.getStatus());
		assertEquals(longTask, Jobs.list(main, 1).getAdapter().getItem(0));
		assertTrue(new File(root, "video_audio/audio/long.MP3").length() > 0);
		// Resuming one task does not resume another suspended task.
		assertEquals(TaskItem.TASK_STATUS_SUSPEND, shortTask.getStatus());
	}

	/**
	 * Opens the row's popup menu and clicks the given position. The latest dialog is expected to
	 * be the one that menu opened: position 0 opens the delete bar and position 1 opens the detail
	 * dialog.
	 */
	private Dialog menu(int position, int item) {
		row(position).findViewById(R.id.more_btn).performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_menu);
		options.performItemClick(null, item, item);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowMenuDeletesARunningTaskAfterYesAndShowsTheDetail() throws Exception {
		File bad = notAVideo();
		tasks.addTaskToList(Jobs.task(Jobs.longVideo(), "long", "MP3", "", "", ""));
		tasks.addTaskToList(Jobs.task(bad, "bad", "WAV", "", "", ""));
		waitForProgress();
		// Confirming deletes the running long task, so the bad task moves to row 0.
		menu(0, 0).findViewById(R.id.button_accept).performClick();
		assertEquals(1, Jobs.list(main, 0).getCount());
		Dialog bar = menu(0, 0);
		assertTrue(bar instanceof DeleteSnackBar);
		bar.findViewById(R.id.button_cancel).performClick();
		assertFalse(bar.isShowing());
		assertEquals(1, Jobs.list(main, 0).getCount());
		List<String> notifications = Jobs.waitConverted(main);
		// The deleted running task is reported as a conversion error and never reaches the
		// finished list.
		assertTrue(notifications.toString(), notifications.contains("Convert error: long.MP3"));
		assertEquals(0, Jobs.list(main, 1).getCount());

		Dialog detail = menu(0, 1);
		assertTrue(detail instanceof DetailDialog);
		String shown = text(detail.getWindow().getDecorView(), R.id.detail_text);
		// The detail is expected to name the source path and "bad.WAV" and to show the bitrate as
		// "96 kb/s".
		assertTrue(shown, shown.contains(bad.getPath()) && shown.contains("bad.WAV") && shown.contains("96 kb/s"));
	}
}
