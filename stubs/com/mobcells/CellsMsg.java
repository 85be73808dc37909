// Stand-in for the MobCells promotion SDK (ad services are not rebuilt): there is no remote
// config, so every key answers the default it is given.
package com.mobcells;

import android.content.Context;

public class CellsMsg {
	public static String getConfig(Context context, String key, String defaultValue) {
		return defaultValue;
	}
}
