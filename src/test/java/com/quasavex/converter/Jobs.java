/*
 * Helpers shared by the Robolectric job tests. startMain builds a MainActivity through its
 * lifecycle, and tab and list reach the pager's fragments and their task lists. idle moves the
 * main looper's clock forward, and waitConverted polls that looper while the task tab converts,
 * collecting notification tickers on the way. The ffmpeg helpers run the binary found by JAVE's
 * DefaultFFMPEGLocator: one reads a file's tags from ffmpeg's stderr report, and the others
 * generate lavfi test videos. longVideo keeps one five-minute video for the whole JVM.
 */
package com.quasavex.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.util.Share;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import tool.mp3.converter.R;
import ws.schild.jave.process.ProcessWrapper;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/** What the job tests share: starting the main screen, its lists, the looper and test videos. */
class Jobs {
	static MainActivity startMain() {
		// setup() drives create, start, resume and visible, so the fragments and their views exist
		// once this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Fragment tab(MainActivity main, int position) {
		// Builds the tag FragmentPagerAdapter gives each page, from the pager's view id and the
		// page position (0 is the task tab and 1 the finished tab, as StartTest checks).
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(MainActivity main, int position) {
		// Both tabs use the same list id, so position alone picks which list is returned.
		return (ListView) tab(main, position).getView().findViewById(R.id.task_listview);
	}

	static void idle(long millis) {
		// Runs every task due within millis of looper time, delayed posts included; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the task tab's queue has drained; answers the notifications seen. */
	static List<String> waitConverted(MainActivity main) throws InterruptedException {
		TaskListFragment tasks = (TaskListFragment) tab(main, 0);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> seen = new ArrayList<String>();
		// Each pass both sleeps 50 ms of real time and idles 100 ms of looper time, so work done
		// on other threads can post its results and have them handled; the loop is capped at 60
		// seconds of wall time.
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(50);
			idle(100);
			// Only the latest notification under NOTIFICATION_ID can be read, so a ticker replaced
			// between two polls is missed; seen holds each distinct ticker once, in first-seen
			// order.
			Notification notification = shadowOf(manager).getNotification(TaskListFragment.NOTIFICATION_ID);
			if (notification != null && !seen.contains(notification.tickerText.toString())) {
				seen.add(notification.tickerText.toString());
			}
		} while (tasks.isConverting() && System.currentTimeMillis() < end);
		// Fails the test when the 60-second cap, not a drained queue, ended the loop.
		assertFalse(tasks.isConverting());
		return seen;
	}

	static TaskItem task(File source, String name, String format, String title, String artist, String album) {
		TaskItem task = new TaskItem();
		task.setSourceFile(source.getPath());
		// Takes whatever Share.sCurrentDefaultPath holds at call time, so call this after
		// startMain has set it.
		task.setDestPath(Share.sCurrentDefaultPath);
		task.setDestFileName(name);
		task.setDestFormat(format);
		task.setMetaTitle(title);
		task.setMetaAtrist(artist);
		task.setMetaAlbum(album);
		return task;
	}

	/** The tags of an audio file as ffmpeg lists them, one "name=value" a line. */
	static String tags(File audio) throws Exception {
		ProcessWrapper ffmpeg = new DefaultFFMPEGLocator().createExecutor();
		// Given only -i, ffmpeg reports the input, metadata included, on stderr and exits without
		// writing anything.
		ffmpeg.addArgument("-i");
		ffmpeg.addArgument(audio.getPath());
		ffmpeg.execute();
		// Stderr is read to its end before waiting, so the process never blocks on a full pipe;
		// the exit code is read only to wait for the process and is then ignored.
		String out = drain(ffmpeg.getErrorStream());
		ffmpeg.getProcessExitCode();
		ffmpeg.destroy();
		// For example "\n    title           : Song" becomes "\ntitle=Song"; "Duration: ..." has
		// no space before its colon and stays as it is.
		return out.replaceAll(" *\\n *", "\n").replaceAll(" +: ", "=");
	}

	private static String drain(InputStream in) {
		// \A matches only at the start of input, so the single token is the whole stream; an empty
		// stream gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * Cached for the JVM's life and guarded by the synchronized getter, so tests that share it
	 * make the video only once.
	 */
	private static File longVideo;

	/** A five-minute video, made once, that takes long enough to convert to be paused mid-way. */
	static synchronized File longVideo() throws Exception {
		if (longVideo == null) {
			// 300 seconds at 2 frames a second gives 600 frames; deleteOnExit removes the file
			// when the JVM ends.
			longVideo = makeVideo(File.createTempFile("long", ".mkv"), 300);
			longVideo.deleteOnExit();
		}
		return longVideo;
	}

	/** Makes a small video (test pattern and a tone) of the given length with the bundled ffmpeg. */
	static File makeVideo(File file, int seconds) throws Exception {
		file.getParentFile().mkdirs();
		ProcessWrapper ffmpeg = new DefaultFFMPEGLocator().createExecutor();
		// Two lavfi inputs, a 160x120 test pattern at 2 fps and a 440 Hz sine, each lasting
		// seconds; -y is needed because createTempFile already made the file, and -shortest ends
		// the output with the shorter input.
		String[] args = { "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=2",
				"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
				"-pix_fmt", "yuv420p", "-c:a", "flac", file.getPath() };
		for (String arg : args) {
			ffmpeg.addArgument(arg);
		}
		ffmpeg.execute();
		// Drained before the exit code is read so ffmpeg cannot stall on stderr; any exit code but
		// 0 fails the test.
		drain(ffmpeg.getErrorStream());
		assertEquals(0, ffmpeg.getProcessExitCode());
		ffmpeg.destroy();
		return file;
	}
}
