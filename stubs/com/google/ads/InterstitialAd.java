package com.google.ads;

import android.app.Activity;

/**
 * Stand-in for the ad service's full-screen ad (stubs/): there is no ad server, so no ad is ever
 * ready and showing does nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}

	public void show(Activity activity) {
	}
}
