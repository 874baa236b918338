/*
 * This static holder is read through context(). application must be set, as LinesApplication does
 * first in onCreate, before any lazy here is read; otherwise context() returns null and the lazy
 * throws.
 */
package env;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's environment: the application the start sets, and the values its requests send.
 */
public final class AppEnv {
    public static Application application;

    // Settings
    public static String appId = "1";
    public static String signKey = "";

    public static final Lazy packageName = LazyKt.lazy(() -> context().getPackageName());

    public static final Lazy appVersion = LazyKt.lazy(() -> {
        try {
            String name = context().getPackageManager().getPackageInfo((String) packageName.getValue(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    });

    /**
     * Example: package a.b at version 1.2 gives "a.b/1.2", and a missing version name gives
     * "a.b/".
     */
    public static final Lazy userAgent = LazyKt.lazy(() -> packageName.getValue() + "/" + appVersion.getValue());

    public static Context context() {
        return application;
    }
}
