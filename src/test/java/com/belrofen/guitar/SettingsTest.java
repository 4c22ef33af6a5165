/*
 * Opens the settings screen, triggers its preferences by calling their click listeners directly,
 * and checks through Robolectric shadows what each one starts or shows.
 */
package com.belrofen.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.widget.TextView;

import app.guitar.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private PreferencesActivity activity;
	private SettingsFragment settings;

	private void open() {
		activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// PreferencesActivity puts the fragment in android.R.id.content, so it is looked up there.
		settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private void click(String key) {
		Preference preference = settings.findPreference(key);
		// Calls the listener without a view click; a preference with no click listener fails here
		// with a null dereference.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsEverySettingAndOpensThePrivacyPolicy() {
		open();
		for (String key : new String[] {"effect", "fretboard", "chordsNumber", "showFretNumbers", "muteStrings",
				"playSelected", "arrow", "edit", "aboutKey", "rateKey", "otherKey", "adsKey", "privacyPolicy"}) {
			// Each listed key must resolve to a preference on the screen.
			assertNotNull(key, settings.findPreference(key));
		}

		click("privacyPolicy");
		Intent privacy = started();
		assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
		// The policy screen is built from the started intent, and its first TextView must hold the
		// policy string.
		Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
		assertEquals(policy.getString(R.string.privacy_policy_text), Host.find(policy, TextView.class).getText().toString());

		click("adsKey");
		// ConsentManager's update request answers with an error, which must appear in the log
		// under the "ads" tag.
		assertFalse("the consent error is logged", ShadowLog.getLogsForTag("ads").isEmpty());
	}

	@Test
	public void otherAppsOpensOnlyWhenSomethingCanOpenIt() {
		open();
		click("otherKey");
		// No activity can handle the page yet, so nothing starts.
		assertNull(started());

		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Page";
		// Registering a resolver for that exact view intent makes the page openable.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=sampledev")), store);
		click("otherKey");
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		open();
		click("aboutKey");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The version shown comes from the manifest, here 1.0.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version: 1.0"));
	}
}
