/*
 * Robolectric tests of the settings dialog, the folder browser and the saved task lists. Each test
 * drives MainActivity by clicking real view ids, then reads the result from Share's static fields,
 * the default SharedPreferences or toasts. A second Jobs.startMain acts as the restart: what the
 * new activity shows is what was kept. Share's statics carry over between activities within a
 * test.
 */
package com.quasavex.converter;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.FolderBroswerDialog;
import com.quasavex.converter.widget.SettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tool.mp3.converter.R;

/** Keeping the lists, the output settings, the folder browser, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same default preferences the app uses, so writing here before startMain seeds what it
	 * loads, and reading after a click shows what it saved.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static Dialog openSettings(MainActivity main) {
		main.findViewById(R.id.setting_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Type-checked so the later findViewById calls search the settings layout.
		assertTrue(dialog instanceof SettingDialog);
		return dialog;
	}

	private static void openFolder(ListView folders, String name) {
		for (int i = 0; i < folders.getCount(); i++) {
			// Rows are built from the adapter rather than read from the ListView's children; the
			// matching row is clicked with its position as id, and no exact match fails the test.
			if (((TextView) folders.getAdapter().getView(i, null, folders)).getText().toString().equals(name)) {
				folders.performItemClick(null, i, i);
				return;
			}
		}
		fail("no folder " + name);
	}

	@Test
	public void modeAndFolderChosenInSettingsDecideNewTasksAfterARestart() {
		// With storage mounted, the browser opens in video_audio/audio under external storage; two
		// button_up clicks climb back to the storage root, where Music and then Rock are opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		File rock = new File(root, "Music/Rock");
		rock.mkdirs();
		MainActivity main = Jobs.startMain();
		Dialog settings = openSettings(main);
		settings.findViewById(R.id.change_default).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser instanceof FolderBroswerDialog);
		TextView current = (TextView) browser.findViewById(R.id.current_path);
		assertEquals(new File(root, "video_audio/audio").getPath(), current.getText().toString());
		browser.findViewById(R.id.button_up).performClick();
		browser.findViewById(R.id.button_up).performClick();
		ListView folders = (ListView) browser.findViewById(R.id.folder_list);
		openFolder(folders, "Music");
		openFolder(folders, "Rock");
		browser.findViewById(R.id.button_accept).performClick();
		Jobs.idle(500);
		assertFalse(browser.isShowing());
		// The settings field shows the chosen folder with a trailing slash, the same form
		// Share.sCurrentDefaultPath holds after the restart.
		String chosen = rock.getPath() + "/";
		assertEquals(chosen, ((TextView) settings.findViewById(R.id.dest_file_path)).getText().toString());
		settings.findViewById(R.id.radio_same).performClick();
		settings.findViewById(R.id.button_accept).performClick();
		Jobs.idle(500);

		// After accept and a fresh MainActivity, both the folder and mode 1 (same as video) are
		// still in place.
		main = Jobs.startMain();
		assertEquals(chosen, Share.sCurrentDefaultPath);
		assertEquals(1, Share.sOutputPathStats);
		File video = new File(root, "Movies/clip.mp4");
		// In mode 1 a new task goes to the video's own folder plus a slash, here root/Movies/.
		assertEquals(video.getParent() + "/", AddTaskTest.folderOfNewTask(main, video));

		settings = openSettings(main);
		// Choosing radio_default writes output_folder_status 0 at once, without accept, and new
		// tasks go to the chosen folder again.
		settings.findViewById(R.id.radio_default).performClick();
		assertEquals(0, prefs.getInt("output_folder_status", -1));
		assertEquals(chosen, AddTaskTest.folderOfNewTask(main, video));
	}

	@Test
	public void defaultFolderModeIsRefusedWhenSameAsVideoIsForced() {
		// Storage is left unmounted, so same-as-video is forced (see StartTest): radio_default
		// only toasts no_sdcard, the mode stays 1 and the preference is never written.
		MainActivity main = Jobs.startMain();
		Dialog settings = openSettings(main);
		settings.findViewById(R.id.radio_default).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Share.sOutputPathStats);
		assertFalse(prefs.contains("output_folder_status"));
	}

	@Test
	public void bothListsComeBackAndAWaitingTaskComesBackSuspended() {
		TaskItem waiting = new TaskItem();
		waiting.setSourceFile("/movies/a.mp4");
		waiting.setDestPath("/music/");
		waiting.setDestFileName("a");
		waiting.setDestFormat("MP3");
		// The stored list joins TaskItem strings with OBJ_SPLITER; the second record is not a
		// valid item, and the single task that comes back shows it is dropped.
		prefs.edit().putString("task_symbol", waiting + TaskItem.OBJ_SPLITER + "broken record").commit();
		MainActivity main = Jobs.startMain();
		TaskItem finished = new TaskItem();
		// initWithObjectStr reads toString's form, so finished starts as a copy of waiting and
		// differs only in its name.
		finished.initWithObjectStr(waiting.toString());
		finished.setDestFileName("done");
		main.appendFinishTask(finished);

		main = Jobs.startMain();
		ListView tasks = Jobs.list(main, 0);
		assertEquals(1, tasks.getCount());
		TaskItem back = (TaskItem) tasks.getAdapter().getItem(0);
		assertEquals("a", back.getDestFileName());
		// A task saved while waiting comes back SUSPEND instead of starting again on its own.
		assertEquals(TaskItem.TASK_STATUS_SUSPEND, back.getStatus());
		ListView done = Jobs.list(main, 1);
		assertEquals(1, done.getCount());
		assertEquals("done", ((TaskItem) done.getAdapter().getItem(0)).getDestFileName());
	}

	@Test
	public void fileNamesAndTagsThatCannotBeSavedAreRefused() {
		// Names that are blank, contain / or ?, or contain @@@ are refused. Tags may be empty but
		// may not contain either separator of the saved list form, which is what splits the stored
		// string back into records.
		assertTrue(Share.isValidFileName("My song 1"));
		assertFalse(Share.isValidFileName("  "));
		assertFalse(Share.isValidFileName("a/b"));
		assertFalse(Share.isValidFileName("what?"));
		assertFalse(Share.isValidFileName("a@@@b"));
		assertTrue(Share.isValidString(""));
		assertFalse(Share.isValidString("x" + TaskItem.SPLITER));
		assertFalse(Share.isValidString("x" + TaskItem.OBJ_SPLITER));
	}
}
