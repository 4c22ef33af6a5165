package consent;

/**
 * Stand-in for the ad-consent service's update callback (stubs/): error is null on success.
 */
public interface ConsentInfoUpdateListener {
	void onConsentInfoUpdated(ConsentError error);
}
