// Stand-in for the MobCells promotion SDK (ad services are not rebuilt): it shows nothing, so
// showHView answers "not shown" at once and the wall's count stays 0.
package com.mobcells;

import android.app.Activity;

public class MobCells {
	/** The answer of showHView when nothing was shown. */
	public static final int NOT_SHOWN = 10001;

	public static void init(Activity activity, String appKey) {
	}

	public static void showHView(Activity activity, HViewListener listener) {
		listener.onFinish(NOT_SHOWN);
	}

	public static void onResume(Activity activity, CellsView cellsView) {
		cellsView.updateCount(0);
	}

	public static void onPause(Activity activity) {
	}
}
