package com.appnext.appnextsdk;

/**
 * Stand-in for an Appnext ad callback (stubs/).
 */
public interface PopupClosedInterface {
	void popupClosed();
}
