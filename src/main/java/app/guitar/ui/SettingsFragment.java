/*
 * Builds a settings screen from a preference XML resource and attaches click handlers to five
 * preferences looked up by key: an about dialog showing the installed version name, two web links
 * opened through view intents, an ads-consent refresh and a privacy policy screen. Each handler
 * returns true so the click counts as handled. Every key must exist in the inflated XML, since
 * each lookup result is dereferenced directly.
 */
package app.guitar.ui;

import consent.ConsentInformation;
import consent.ConsentManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import java.util.List;

import com.belrofen.guitar.PrivacyPolicyActivity;
import com.belrofen.guitar.R;

public class SettingsFragment extends PreferenceFragment {

	@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preferences must be inflated before any findPreference call, otherwise the lookups below
    // find nothing.
    addPreferencesFromResource(R.xml.preferences);
    final Preference aboutPref = findPreference("aboutKey");
    aboutPref.setOnPreferenceClickListener(preference -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			PackageInfo pInfo;
			try {
				// Flags of 0 request only the basic package info, which is enough to read
				// versionName.
				pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				pInfo = null;
			}
			// The dialog is not cancelable, so the Close button, whose listener does nothing
			// beyond the default dismiss, is the way out.
			builder
			.setMessage(
			           "Virtual Guitar " + "\nVersion: " + pInfo.versionName + "\nDeveloped by: sampledev " + "\nEmail: sampledev@mail.example" ).setTitle("About")
			.setCancelable(false)
			.setPositiveButton("Close", (dialog, id) -> {});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
    });
    final Preference ratePref = findPreference("rateKey");
    ratePref.setOnPreferenceClickListener(preference -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the app's store listing in whatever activity handles web view intents.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belrofen.guitar"));
			startActivity(intent);
			return true;
    });
    final Preference otherPref = findPreference("otherKey");
    otherPref.setOnPreferenceClickListener(preference -> {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sampledev"));
			// Starts the developer page only when some activity can handle it; otherwise the click
			// is still consumed, with no feedback.
			if (isIntentResolvable(getActivity(), intent)) {
				startActivity(intent);
			}
			return true;
    });
    final Preference adsPref = findPreference("adsKey");
    adsPref.setOnPreferenceClickListener(preference -> {
			requestAdsConsent();
			return true;
    });
    final Preference privacyPolicyPref = findPreference("privacyPolicy");
    privacyPolicyPref.setOnPreferenceClickListener(preference -> {
			startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
			return true;
    });
	}

	/**
	 * Refreshes consent info only when the stored status is REQUIRED; any other status does
	 * nothing. A failed update is only logged as a warning with its code and message.
	 */
	private void requestAdsConsent() {
		final ConsentInformation consentInformation = ConsentManager.getInstance(getActivity());
		if (consentInformation.getConsentStatus() == ConsentInformation.Requirement.REQUIRED) {
			ConsentManager.requestConsentInfoUpdate(getActivity(), error -> {
				if (error != null) {
					Log.w("ads", String.format("%s: %s", error.getCode(), error.getMessage()));
				}
			});
		}

	}

	/**
	 * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY, meaning activities
	 * that accept the DEFAULT category as an implicit startActivity requires.
	 */
	public boolean isIntentResolvable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (list.size() > 0);
	}
}
