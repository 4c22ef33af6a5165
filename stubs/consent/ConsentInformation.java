package consent;

/**
 * Stand-in for the ad-consent service's state (stubs/): no consent can be given without the
 * consent server, so consent stays required.
 */
public class ConsentInformation {

	public enum Requirement {
		REQUIRED
	}

	public Requirement getConsentStatus() {
		return Requirement.REQUIRED;
	}
}
