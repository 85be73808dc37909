// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the callbacks an
// interstitial reports; no ad ever loads, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
