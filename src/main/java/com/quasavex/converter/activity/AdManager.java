/*
 * Keeps one process-wide interstitial ad. It loads the ad on init and reloads it after each close,
 * and shows it only when the remote admob switch is on and enough seconds have passed since the
 * last show. Call init with a fallback ad unit ID before showAd. Each showAd replaces the stored
 * activity and listener, and the listener gets CODE_AD_CLOSED after a shown ad is dismissed, or
 * CODE_AD_NOT_SHOWED at once otherwise.
 */
package com.quasavex.converter.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;

public class AdManager {
	private static AdManager adManager = null;
	public final static int CODE_AD_CLOSED = 10000;
	public final static int CODE_AD_NOT_SHOWED = 10001;

	private Activity mContext;
	private String mAdmobid;
	private InterstitialAd interstitial = null;
	private AdShowListener adShowListener = null;
	/**
	 * Epoch seconds of the last show; zero lets the first loaded ad show immediately.
	 */
	private long showTime = 0;
	private String intervalTime = "90";

	private static synchronized AdManager getInstance() {
		if (adManager == null)
			adManager = new AdManager();
		return adManager;
	}

	private void initAdManager(Activity pContext, String pAdmobid) {
		mContext = pContext;
		mAdmobid = pAdmobid;
		showTime = 0;
	}

	private void setConetxt(Activity pContext, AdShowListener pAdShowListener) {
		mContext = pContext;
		adShowListener = pAdShowListener;
	}

	private void loadAdmob() {
		// 在触发load广告的方法后，会预先加载广告
		interstitial = null;
		// 创建插页式广告
		interstitial = new InterstitialAd(mContext);
		// 设置广告单元ID，优先使用配置中的admob广告id
		interstitial.setAdUnitId(CellsMsg.getConfig(mContext, "admobid",
				mAdmobid));

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Clearing the ad makes the next showAdmob start a new load.
				interstitial = null;
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				if (adShowListener != null)
					adShowListener.showFinish(CODE_AD_CLOSED);
				// Preloads the next ad so a later showAd has one ready.
				loadAdmob();
			}

			@Override
			public void onAdLeftApplication() {
			}

		});

		// 创建广告请求
		AdRequest adRequest = new AdRequest.Builder().build();
		// 加载广告
		interstitial.loadAd(adRequest);

	}

	private void showAdmob() {
		boolean isShow = false;
		if (interstitial != null) {
			if (interstitial.isLoaded()) {
				
				if (CellsMsg.getConfig(mContext, "admob", "on").equals("on")) { // 通过MobCells获取admob的状态
					long curTime = System.currentTimeMillis() / 1000;

					// Example: last show at 1000 s, now 1080 s, interval 90: 80 is below 90, so no
					// ad is shown and the listener gets CODE_AD_NOT_SHOWED.
					if (curTime
							- showTime >= (Integer.parseInt(CellsMsg
							.getConfig(mContext,
									"admobinterval", intervalTime)))) {
						showTime = curTime;
						isShow = true;
						interstitial.show();
					} 

				}
			}
		} else { // load
			// This call only starts a load, so it still reports not shown.
			loadAdmob();
		}
		if (!isShow && adShowListener != null) {
			adShowListener.showFinish(CODE_AD_NOT_SHOWED);
		}
	}


	public static void showAd(Activity pContext) {
		getInstance().setConetxt(pContext, null);
		getInstance().showAdmob();
	}

	public static void showAd(Activity pContext,
			AdShowListener pAdShowListener) {
		getInstance().setConetxt(pContext, pAdShowListener);
		getInstance().showAdmob();
	}

	public static void init(Activity pContext, String pAdmobid) {
		getInstance().initAdManager(pContext, pAdmobid);
		getInstance().loadAdmob();
	}

	public static interface AdShowListener {
		public void showFinish(int statusCode);
	}
}
