// Stand-in for an obfuscated third-party SDK entry point (not served by any registry): does
// nothing.
package lki.lri.lli.qo;

import android.app.Activity;

public class ufkr {
	public static void s(Activity activity) {
	}
}
