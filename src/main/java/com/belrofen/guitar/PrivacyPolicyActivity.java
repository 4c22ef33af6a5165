package com.belrofen.guitar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the privacy policy, opened from the settings screen.
 */
public class PrivacyPolicyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.privacy_policy_text);
		text.setPadding(32, 32, 32, 32);
		setContentView(text);
	}
}
