/*
 * Splash screen that starts both ad services, waits a configured delay (2500 ms by default) and
 * shows a MobCells view. On CODE_AD_NOT_SHOWED it falls back to an AdMob interstitial before
 * opening MainActivity.
 */
package com.quasavex.converter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

import lki.lri.lli.qo.ufkr;

public class H5View extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ufkr.s(this);

		AdManager.init(this, "ca-app-pub-0000000000000000/0000000000");
		MobCells.init(this, "YOUR_MOBCELLS_APP_KEY");
		

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MobCells.showHView(H5View.this, new HViewListener() {

					@Override
					public void onFinish(int statusCode) {
						// Both branches end in jump, since the interstitial listener is called
						// whether its ad was closed or never shown.
						if (statusCode == AdManager.CODE_AD_NOT_SHOWED) {
							AdManager.showAd(H5View.this,
									new AdManager.AdShowListener() {

										@Override
										public void showFinish(int statusCode) {
											jump();
										}
									});
						} else {
							jump();
						}

					}

				});
			}
		}, Integer.parseInt(CellsMsg.getConfig(this, "loadingtime", "2500")));

	}

	public void jump() {
		Intent intent = new Intent();
		intent.setClass(H5View.this, MainActivity.class);
		startActivity(intent);
		// Finishing takes the splash off the back stack; back presses are ignored until then.
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// 禁用back
	}
}
