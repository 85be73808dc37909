/*
 * Holds the output-folder settings as static fields that the dialogs read, checks names and tag
 * texts before they go into a record, and formats byte counts. saveToPrereference joins each
 * TaskItem.toString() with OBJ_SPLITER into one preference string, and readFromPrereference splits
 * that string back into TaskItems. isValidString keeps both separators out of saved texts so the
 * round trip stays aligned.
 */
package com.quasavex.converter.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quasavex.converter.entity.TaskItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * State shared by the screens (the output folder setting) and the helpers they use.
 */
public class Share {
	/** The folder under external storage, or "" when no storage is mounted. */
	public static String ORITINAL_DEFAULT_OUTPUT_FORLDER = "";
	/** The default output folder, ending with a separator. */
	public static String sCurrentDefaultPath = "";
	/** Set when there is no default folder, so output must go next to the video. */
	public static boolean OUTPUT_FOURCE_SAME_AS_VIDEO = false;
	/** 0: output to the default folder, 1: output to the video's own folder. */
	public static int sOutputPathStats = 0;

	private static final String INVALID_FILE_CHARS = "\\/:*?\"<>|";

	/**
	 * A name that can be a file name and be saved in a record: not blank, without the characters
	 * a file system refuses.
	 */
	public static boolean isValidFileName(String name) {
		// A blank or whitespace-only name is refused before its characters are looked at.
		if (name.trim().equals("") || !isValidString(name)) {
			return false;
		}
		for (char c : name.toCharArray()) {
			// Characters below a space are control characters and are refused along with the
			// listed ones.
			if (INVALID_FILE_CHARS.indexOf(c) >= 0 || c < ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * A text that can be saved in a record: it holds neither of TaskItem's separators.
	 */
	public static boolean isValidString(String text) {
		return !text.contains(TaskItem.SPLITER) && !text.contains(TaskItem.OBJ_SPLITER);
	}

	public static void saveToPrereference(Context context, String key, ArrayList<TaskItem> list) {
		StringBuilder records = new StringBuilder();
		for (TaskItem item : list) {
			// The separator goes only between records, so the string never starts or ends with
			// one.
			if (records.length() > 0) {
				records.append(TaskItem.OBJ_SPLITER);
			}
			records.append(item.toString());
		}
		// commit() writes synchronously, so the list is stored by the time this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, records.toString()).commit();
	}

	/**
	 * Appends the saved tasks to list; a record that cannot be read is skipped.
	 */
	public static void readFromPrereference(Context context, String key, ArrayList<TaskItem> list) {
		String records = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
		// Records that initWithObjectStr rejects are dropped rather than added half-filled.
		for (String record : records.split(TaskItem.OBJ_SPLITER)) {
			TaskItem item = new TaskItem();
			if (item.initWithObjectStr(record)) {
				list.add(item);
			}
		}
	}

	public static String getFormatedFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or GB is reached. For example, 1536
		// becomes 1.5 in KB and prints "1.50 KB", while 512 stays in bytes and prints "512 B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.2f %s", value, units[unit]);
	}
}
