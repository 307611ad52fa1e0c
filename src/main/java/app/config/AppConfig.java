/*
 * Holds fixed build flags for a release build with debugging turned off, plus its application id.
 */
package app.config;

/**
 * Application build/runtime configuration constants.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quavatra.starts";
    public static final String BUILD_TYPE = "release";
}
