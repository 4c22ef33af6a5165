package com.google.ads;

/**
 * Stand-in for the ad service's banner sizes (stubs/): only the size the screens ask for.
 */
public enum AdSize {
	SMART_BANNER
}
