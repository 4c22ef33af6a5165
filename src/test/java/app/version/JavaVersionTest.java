/*
 * Checks that JavaVersion reports the running JVM's feature release, and that it reads the major
 * number out of an early-access version string.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class JavaVersionTest {
	@Test
	public void readsTheRunningMajorVersion() {
		assertEquals(Runtime.version().feature(), JavaVersion.getMajorVersion());
		assertTrue(JavaVersion.isJava9OrNewer());
	}

	@Test
	public void readsAnEarlyAccessVersion() throws Exception {
		String running = System.getProperty("java.version");
		System.setProperty("java.version", "23-ea");
		try {
			// A loader of its own parses the property again, as the class does once when it loads.
			ClassLoader fresh = new URLClassLoader(new URL[] {JavaVersion.class.getProtectionDomain().getCodeSource().getLocation()}, null);
			// The null parent makes the new loader define its own copy from the code source, so
			// that copy reads the changed property; finally restores the property for later tests.
			assertEquals(23, fresh.loadClass(JavaVersion.class.getName()).getMethod("getMajorVersion").invoke(null));
		} finally {
			System.setProperty("java.version", running);
		}
	}
}
