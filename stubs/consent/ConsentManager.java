package consent;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad-consent service (stubs/): no consent server can be reached, so an update
 * request answers with an error.
 */
public class ConsentManager {

	/** The code of an update that could not reach the consent server. */
	private static final int NETWORK_ERROR = 2;

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation();
	}

	public static void requestConsentInfoUpdate(Activity activity, ConsentInfoUpdateListener listener) {
		listener.onConsentInfoUpdated(new ConsentError(NETWORK_ERROR, "No consent server can be reached"));
	}
}
