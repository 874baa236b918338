/*
 * Gives static access to the shared KeyValueStore through SettingsProvider(15), created on the
 * first getStore, plus the device's maker and model computed once.
 */
package prefs;

import android.os.Build;

import app.settings.SettingsProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

abstract public class DeviceStore {

    static public final Lazy storeLazy = LazyKt.lazy(new SettingsProvider(15));

    // the device's maker and model
    static public final Lazy deviceInfo = LazyKt.lazy(() -> Build.MANUFACTURER + " " + Build.MODEL);

    static public KeyValueStore getStore () {
        return (KeyValueStore) storeLazy.getValue();
    }

}
