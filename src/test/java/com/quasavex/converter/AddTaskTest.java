/*
 * Drives adding a task through the real dialogs on a Robolectric MainActivity. openAddDialog and
 * pickAndAccept build the chain: Add, then the picker result sent back to the activity, then a
 * format, then Accept. pickAndAccept ends by returning the EditDialog. Each test then checks the
 * new row or the refusals, and waits for conversions so none are left running. Dismisses are
 * followed by idling because AnimatedDialog only closes at the end of its hide animation.
 */
package com.quasavex.converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.widget.AddTaskDialog;
import com.quasavex.converter.widget.EditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tool.mp3.converter.R;

/** Adding a task. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskTest {
	/**
	 * The add button is expected to open an AddTaskDialog as the latest dialog.
	 */
	static Dialog openAddDialog(MainActivity main) {
		main.findViewById(R.id.add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof AddTaskDialog);
		return add;
	}

	/** Picks the video through the picker's result, chooses the format and accepts: answers the EditDialog. */
	static Dialog pickAndAccept(MainActivity main, Dialog add, Uri video, int format) {
		add.findViewById(R.id.select_video).performClick();
		// The picker launch is recorded on the activity. Its request code must equal
		// AddTaskDialog.REQUEST_PICK_VIDEO.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(301, pick.requestCode);
		// The result goes through the activity, which has to hand the Uri to the dialog.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
		((Spinner) add.findViewById(R.id.format_spinner)).setSelection(format);
		add.findViewById(R.id.button_accept).performClick();
		// Idling 500 ms lets the hide animation end so the add dialog is really closed.
		Jobs.idle(500);
		assertFalse(add.isShowing());
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof EditDialog);
		return edit;
	}

	/**
	 * Returns the destination folder that the EditDialog proposes, which follows the Share output
	 * settings.
	 */
	static String folderOfNewTask(MainActivity main, File video) {
		Dialog edit = pickAndAccept(main, openAddDialog(main), Uri.fromFile(video), 0);
		return ((TextView) edit.findViewById(R.id.dest_file_path)).getText().toString();
	}

	/** Two taps by touch 20 ms apart; the clock moves only that far, so a 200 ms animation is still running. */
	private static void tapTwice(View button) {
		ShadowChoreographer.setPaused(true);
		for (int i = 0; i < 2; i++) {
			long now = SystemClock.uptimeMillis();
			// Real touch events go through the button's own click handling, which performClick
			// would bypass. Tapping a second time while the dialog is closing must not add a
			// second task.
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
			Jobs.idle(20);
		}
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void twoVideosAreAddedWithTheirFormatsAndNames() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		MainActivity main = Jobs.startMain();
		ListView tasks = Jobs.list(main, 0);
		String[] names = { "first", "second" };
		// Format positions 2 and 1 are expected to show the OGG and M4A icons.
		int[] formats = { 2, 1 };
		int[] icons = { R.drawable.format_ogg, R.drawable.format_m4a };
		for (int i = 0; i < 2; i++) {
			File video = Jobs.makeVideo(new File(root, "Movies/clip" + i + ".mkv"), 1);
			Dialog edit = pickAndAccept(main, openAddDialog(main), Uri.fromFile(video), formats[i]);
			// The proposed name is the video's file name without its extension.
			assertEquals("clip" + i, ((EditText) edit.findViewById(R.id.txt_name)).getText().toString());
			((EditText) edit.findViewById(R.id.txt_name)).setText(names[i]);
			edit.findViewById(R.id.button_accept).performClick();

			int last = tasks.getCount() - 1;
			TaskItem task = (TaskItem) tasks.getAdapter().getItem(last);
			assertEquals(video.getPath(), task.getSourceFile());
			assertEquals(root + "/video_audio/audio/", task.getDestPath());
			// 96 comes from the bitrate spinner's default selection.
			assertEquals(96, task.getBitrate());
			// The title keeps the original file name even after the name is changed, because it
			// was set separately.
			assertEquals("clip" + i, task.getMetaTitle());
			View row = tasks.getAdapter().getView(last, null, tasks);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.file_name)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.pic);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Waiting for the conversions keeps any running work from outliving the test.
		Jobs.waitConverted(main);
	}

	@Test
	public void aRecreatedScreenTakesTasksAndATurnKeepsTheConversion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File video = Jobs.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mkv"), 1);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Adding after recreate checks that the new instance still receives the picker result.
		screen.recreate();
		MainActivity main = screen.get();
		pickAndAccept(main, openAddDialog(main), Uri.fromFile(video), 0).findViewById(R.id.button_accept).performClick();
		assertEquals(1, Jobs.list(main, 0).getCount());

		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		// The same instance must survive the rotation, so the activity handles the change itself.
		assertSame(main, screen.get());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming back must not finish the activity, so the conversion goes on and lands in the
		// finished list.
		assertFalse(main.isFinishing());
		Jobs.waitConverted(main);
		assertEquals(1, Jobs.list(main, 1).getCount());
	}

	@Test
	public void noVideoABadNameOrABadTagIsRefused() throws Exception {
		MainActivity main = Jobs.startMain();
		Dialog add = openAddDialog(main);
		add.findViewById(R.id.button_accept).performClick();
		Jobs.idle(500);
		// With no video chosen, Accept keeps the dialog open and shows the no_video toast.
		assertTrue(add.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_video), ShadowToast.getTextOfLatestToast());

		// A file Uri's path is taken as it is, so a path that does not exist still reaches the
		// EditDialog.
		Dialog edit = pickAndAccept(main, add, Uri.fromFile(new File("/movies/clip.mp4")), 0);
		((EditText) edit.findViewById(R.id.txt_name)).setText("");
		((EditText) edit.findViewById(R.id.music_artist)).setText("a@@@b");
		edit.findViewById(R.id.button_accept).performClick();
		Jobs.idle(500);
		assertTrue(edit.isShowing());
		// Only the blank name and the refused artist show their tips. The untouched field's tip
		// stays gone, and no task is added.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.invalid_tip0).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.invalid_tip1).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.invalid_tip2).getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Jobs.list(main, 0).getCount());

		((EditText) edit.findViewById(R.id.txt_name)).setText("clip");
		((EditText) edit.findViewById(R.id.music_artist)).setText("");
		tapTwice(edit.findViewById(R.id.button_accept));
		// Exactly one task shows that the second tap during the closing animation was ignored.
		assertEquals(1, Jobs.list(main, 0).getCount());
		Jobs.waitConverted(main);
	}
}
