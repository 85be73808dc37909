// Stand-in for the MobCells promotion SDK (ad services are not rebuilt): told the promo wall's
// count of new offers.
package com.mobcells;

public interface UpdateViewsListeners {
	void updateViews(boolean flag, int count);
}
