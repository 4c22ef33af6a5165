package com.appnext.appnextsdk;

import android.content.Context;

/**
 * Stand-in for the Appnext ad service (stubs/): no ad server is reached, so no ad ever loads, the
 * callbacks are never called and there is no bubble or popup to show.
 */
public class Appnext {

	public Appnext(Context context) {
	}

	public void setAppID(String appId) {
	}

	public void addMoreAppsLeft(String id) {
	}

	public void setAdLoadInterface(OnAdLoadInterface callback) {
	}

	public void setNoAdsInterface(NoAdsInterface callback) {
	}

	public void setPopupOpenedInterface(PopupOpenedInterface callback) {
	}

	public void setPopupClosedCallback(PopupClosedInterface callback) {
	}

	public void showBubble() {
	}
}
