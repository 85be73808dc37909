// Stand-in for the MobCells promotion SDK (ad services are not rebuilt): told when the full
// screen promotion is over.
package com.mobcells;

public interface HViewListener {
	void onFinish(int statusCode);
}
