/*
 * Runs the main menu screen: it shows MainMenuView, preloads an interstitial and two Appnext
 * instances, counts launches in shared preferences to ask once for a rating, and picks an exit
 * path on back press. Flags set by SDK callbacks, bubbleReady and moreAppsOpened, are what
 * onBackPressed reads to choose between the interstitial, the bubble ad or a plain finish. Public
 * helpers open store listings and a dialog whose neutral button turns the fb flag off for good.
 */
package com.belrofen.guitar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.guitar.ui.MainMenuView;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.appnext.appnextsdk.PopupOpenedInterface;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class Main extends Activity {

	private MainMenuView view;
	/**
	 * Copy of the count stored under "number" in the "show" preferences file.
	 */
	private int launchCount = 0;
	/**
	 * Set only by the exit instance's load callback, and stays false until its ad has loaded.
	 */
	private boolean bubbleReady = false;
	private InterstitialAd interstitial;

	// facebook
	public boolean fb;

	// not for exit
	private boolean moreAppsOpened = false;

	public Appnext appnext;
	public Appnext moreApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new MainMenuView(this);
		setContentView(view);

		interstitial = new InterstitialAd(Main.this,
				"YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);

		// This instance is the exit ad. Its popup-closed callback finishes the activity.
		appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");

		// A second instance keeps the more-apps popup's callbacks apart from the exit ad, whose
		// close ends the activity.
		moreApps = new Appnext(this);
		// moreAppsOpened is true while the more-apps popup is showing. onBackPressed ignores back
		// during that time.
		moreApps.setPopupOpenedInterface(new PopupOpenedInterface() {
			public void popupOpened() {
				moreAppsOpened = true;
			}
		});
		moreApps.setPopupClosedCallback(new PopupClosedInterface() {
			public void popupClosed() {
				moreAppsOpened = false;
			}
		});
		moreApps.addMoreAppsLeft("YOUR_APPNEXT_MORE_APPS_ID");

		appnext.setAdLoadInterface(new OnAdLoadInterface() {
			public void adLoaded() {
				bubbleReady = true;
			}
		});
		// The bubble branch of onBackPressed does not finish, so closing the bubble is what ends
		// the activity.
		appnext.setPopupClosedCallback(new PopupClosedInterface() {
			public void popupClosed() {
				finish();
			}
		});
		appnext.setNoAdsInterface(new NoAdsInterface() {
			public void noAds() {
				Log.v("appnext", "no ads");
			}
		});

		// facebook
		fb = getSharedPreferences("fb", Context.MODE_PRIVATE).getBoolean("fb",
				true);

		// Runs on every onCreate, so each creation of this activity adds one to the stored count.
		countLaunch();
	}

	private void countLaunch() {
		// Defaults to 0 when nothing has been stored yet.
		launchCount = getSharedPreferences("show", Context.MODE_PRIVATE).getInt(
				"number", 0);
		// The stored value is 0 to 4 on the first five creations, so the dialog shows on the
		// sixth, when it reads 5. It is then stored as 6, and because the test is equality the
		// prompt never appears again.
		if (launchCount == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// With setCancelable(false), back cannot dismiss the dialog, so only its buttons close
			// it.
			builder.setMessage(R.string.rate_app_message)
					.setTitle(R.string.rate_app_title)
					.setCancelable(false)
					.setPositiveButton(R.string.rate_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent rate = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.belrofen.guitar"));
									Main.this.startActivity(rate);
								}
							})
					.setNegativeButton(R.string.rate_negative,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			getSharedPreferences("showed", Context.MODE_PRIVATE).edit()
					.putBoolean("showed", true).commit();
		}

		// commit writes the new count synchronously before onCreate goes on.
		launchCount++;
		getSharedPreferences("show", Context.MODE_PRIVATE).edit()
				.putInt("number", launchCount).commit();
	}

	public void openMarket() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.mz.virtual.guitar.pro"));
		startActivity(i);
	}

	public void openMarketElectric() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.mz.guitar.heavy.metal"));
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// While the more-apps popup is open, back presses do nothing.
		if (!moreAppsOpened) {
			// A loaded interstitial wins and the default back handling also runs. Otherwise a
			// loaded bubble is shown, and with neither the activity simply finishes.
			if (interstitial.isReady()) {
				interstitial.show();
				super.onBackPressed();
			} else if (bubbleReady) {
				appnext.showBubble();
			} else {
				finish();
			}
		}
	}

	public void facebook() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		builder.setMessage(R.string.fb_message)
		.setTitle(R.string.fb_title)
		.setCancelable(false)
		.setPositiveButton(R.string.fb_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						// getPackageInfo throws when the app is not installed. The catch also
						// covers a failure of the startActivity inside the try, and either way the
						// web page is opened instead.
						try {
							Main.this.getPackageManager()
									.getPackageInfo(
											"com.facebook.katana",
											0);
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("fb://profile/000000000000000")));
						} catch (Exception e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.facebook.com/pages/ExamplePage/000000000000000")));
						}
					}
				})
		.setNegativeButton(R.string.fb_negative,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				})
		.setNeutralButton(R.string.fb_neutral,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						// The flag is cleared in memory and in preferences, so it stays off on
						// later launches. invalidate makes the menu view redraw with the new
						// value.
						fb = false;
						getSharedPreferences(
								"fb",
								Context.MODE_PRIVATE)
								.edit()
								.putBoolean("fb",
										false)
								.commit();
						view.invalidate();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
