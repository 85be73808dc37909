/*
 * Robolectric tests of launch and of the main screen. They cover the launcher's splash and its
 * delay, the two tabs and the default output folder, and how a saved folder and the storage state
 * set Share.OUTPUT_FOURCE_SAME_AS_VIDEO. They also cover leaving through the rate dialog and the
 * promo wall badge. Each test builds fresh activities, then checks Share's statics, started
 * intents and dialogs, using Jobs.idle wherever the app posts delayed work.
 */
package com.quasavex.converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobcells.CellsView;
import com.quasavex.converter.activity.H5View;
import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.fragment.FinishListFragment;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.util.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import tool.mp3.converter.R;

/** Start, the main screen, leaving and the promo wall. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** The app as its users start it; prints what the main screen then holds (the README's start). */
	@Test
	public void splashIgnoresBackAndOpensMainActivityAfterLoadingTime() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must point at H5View, so the splash is what users see
		// first.
		assertEquals(H5View.class.getName(), launch.getComponent().getClassName());
		H5View splash = Robolectric.buildActivity(H5View.class, launch).setup().get();
		// Back is pressed before the delay ends, and the splash must neither finish nor start
		// anything because of it.
		splash.onBackPressed();
		// Nothing has started at 2400 ms, but by 2500 ms MainActivity is started and the splash is
		// finishing, so the delay lies in (2400, 2500] ms.
		Jobs.idle(2400);
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		Jobs.idle(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Builds MainActivity from the very intent the splash started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The tab strip is the first child of the tabs view and holds one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		System.out.println("Main screen: tabs \"" + ((TextView) strip.getChildAt(0)).getText() + "\" ("
				+ Jobs.list(main, 0).getCount() + " tasks) and \"" + ((TextView) strip.getChildAt(1)).getText()
				+ "\" (" + Jobs.list(main, 1).getCount() + " files); buttons "
				+ ((TextView) main.findViewById(R.id.img_gift)).getText() + ", "
				+ ((TextView) main.findViewById(R.id.setting_btn)).getText() + ", "
				+ ((TextView) main.findViewById(R.id.add)).getText() + "; output next to the video: "
				+ Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
	}

	@Test
	public void mainScreenHasTwoTabsAndPreparesTheOutputFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Jobs.startMain();
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("Task", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Finished", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(Jobs.tab(main, 0) instanceof TaskListFragment);
		assertTrue(Jobs.tab(main, 1) instanceof FinishListFragment);
		// Starting with storage mounted creates video_audio/audio under it and makes that path,
		// plus a trailing slash, the default; same-as-video is then not forced.
		File folder = new File(Environment.getExternalStorageDirectory(), "video_audio/audio");
		assertTrue(folder.isDirectory());
		assertEquals(folder.getPath() + "/", Share.sCurrentDefaultPath);
		assertFalse(Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
	}

	@Test
	public void savedFolderWinsAndAnEmptyOneOrNoStorageForcesSameAsVideo() {
		// Storage is not mounted yet, so same-as-video is forced.
		Jobs.startMain();
		assertTrue(Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("output_folder_default", "/music/").commit();
		Jobs.startMain();
		// A saved output_folder_default is used as given, even /music/, which the test never
		// creates; an empty saved value forces same-as-video again.
		assertEquals("/music/", Share.sCurrentDefaultPath);
		assertFalse(Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("output_folder_default", "").commit();
		Jobs.startMain();
		assertTrue(Share.OUTPUT_FOURCE_SAME_AS_VIDEO);
	}

	@Test
	public void backShowsTheRateDialogAndEitherButtonFinishes() {
		// Runs once per button, each time on a fresh MainActivity, so both Rate and Later must
		// finish the activity.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			MainActivity main = Jobs.startMain();
			main.onBackPressed();
			// Back alone only opens the dialog; the activity keeps running until a button is
			// pressed.
			assertFalse(main.isFinishing());
			AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
			rate.getButton(button).performClick();
			// idle(0) runs what the click posted without moving the clock.
			Jobs.idle(0);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void giftBadgeShowsACountAboveZeroAndTheButtonOpensThePromoWall() throws Exception {
		MainActivity main = Jobs.startMain();
		TextView badge = (TextView) main.findViewById(R.id.gift_count);
		assertEquals(View.GONE, badge.getVisibility());
		// cellsView is private, so reflection reaches it. updateCount then calls the listener
		// MainActivity registered, which shows the badge with the count for 3 and hides it for 0.
		Field field = MainActivity.class.getDeclaredField("cellsView");
		field.setAccessible(true);
		CellsView cells = (CellsView) field.get(main);
		cells.updateCount(3);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		cells.updateCount(0);
		assertEquals(View.GONE, badge.getVisibility());
		// After the gift click, the latest dialog must be showing.
		main.findViewById(R.id.img_gift).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
