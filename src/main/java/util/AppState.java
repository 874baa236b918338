/*
 * Holds one mutable static channel string, null until something assigns it.
 */
package util;

public final class AppState {
    // the APK's channel, read once
    public static String channel;
}
