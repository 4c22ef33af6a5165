/*
 * Parses the running JVM's java.version property once, at class load, into a major version number
 * that the getters return without reparsing.
 */
package app.version;

public abstract class JavaVersion {

    /**
     * A version property without a leading integer makes parsing throw here, failing class
     * initialization.
     */
    private static final int majorVersion = parseMajorVersion();

    private static int parseMajorVersion() {
        final String versionProperty = System.getProperty("java.version");
        final String[] components = versionProperty.split("[._-]");
        final int major = Integer.parseInt(components[0]);
        // Before 9, versions read "1.x", so "1.8.0_292" yields 8, while "11.0.2" yields 11 and an
        // early-access "23-ea" yields 23.
        if (major == 1 && components.length > 1) {
            return Integer.parseInt(components[1]);
        } else {
            return major;
        }
    }

    public static int getMajorVersion() {
        return majorVersion;
    }

    public static boolean isJava9OrNewer() {
        return majorVersion >= 9;
    }
}
