package com.belrofen.guitar;

import android.app.Activity;
import android.os.Bundle;

import app.guitar.ui.SettingsFragment;

/**
 * The settings screen, opened from the menu and from both playing screens.
 */
public class PreferencesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
