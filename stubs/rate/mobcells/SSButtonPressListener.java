// Stand-in for the MobCells rating library (not served by any registry): a rate dialog button.
package rate.mobcells;

import android.app.Dialog;

public interface SSButtonPressListener {
	void onPress(Dialog dialog);
}
