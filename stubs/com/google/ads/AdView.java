package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service's banner (stubs/): a plain empty View. There is no ad server, so
 * loading shows nothing.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	// Without an ad the banner is empty and takes no room in the screen's layout.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
