// Stand-in for the MobCells promotion SDK (ad services are not rebuilt): the promo wall holds
// no offers; onClick opens it as a plain dialog.
package com.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CellsView {
	private final List<UpdateViewsListeners> listeners = new ArrayList<UpdateViewsListeners>();

	public CellsView(Context context) {
	}

	public void setUpdateViewsListeners(String name, UpdateViewsListeners listener) {
		listeners.add(listener);
	}

	/** Tells every listener the wall's count of new offers. */
	public void updateCount(int count) {
		for (UpdateViewsListeners listener : listeners) {
			listener.updateViews(count > 0, count);
		}
	}

	public static void onClick(String name, Activity activity) {
		new AlertDialog.Builder(activity).setTitle(name).setMessage("No offers")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
