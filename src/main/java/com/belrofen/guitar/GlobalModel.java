package com.belrofen.guitar;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * State of the solo screen that outlives its redraws: the interstitial it offers when it opens and
 * once all samples have loaded.
 */
public class GlobalModel {
	private final InterstitialAd interstitial;

	public GlobalModel(Activity activity) {
		interstitial = new InterstitialAd(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest());
	}

	public boolean shouldRefresh() {
		return interstitial.isReady();
	}

	public void refresh(VirtualGuitarActivity activity) {
		interstitial.show(activity);
	}
}
