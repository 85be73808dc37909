// Stand-in for the MobCells rating library (not served by any registry): dp2px computes from the
// display density; showRateDialog is a plain two-button dialog that calls the listeners.
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class Rate {
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showRateDialog(Activity activity, boolean cancelable,
			SSButtonPressListener rateListener, SSButtonPressListener laterListener,
			SSButtonPressListener unused) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Rate this app?")
				.setCancelable(cancelable).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate", pressed(rateListener));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later", pressed(laterListener));
		dialog.show();
	}

	private static DialogInterface.OnClickListener pressed(final SSButtonPressListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				listener.onPress((Dialog) d);
			}
		};
	}
}
