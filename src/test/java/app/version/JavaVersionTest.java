package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaVersionTest {
	@Test
	public void readsTheRunningMajorVersion() {
		assertEquals(Runtime.version().feature(), JavaVersion.getMajorVersion());
		assertTrue(JavaVersion.isJava9OrNewer());
	}
}
