/*
 * Lazily creates the key-value store that holds the signed-in user's token, id and creation time.
 */
package app.lines;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.settings.SettingsProvider;

import prefs.KeyValueStore;

abstract public class UserStore {

    static public final Lazy storeLazy = LazyKt.lazy(new SettingsProvider(14));

    static public KeyValueStore getStore () {
        return (KeyValueStore) storeLazy.getValue();
    }

    /**
     * Returns 0 when no creation time is stored.
     */
    public static long getUserCreatedAt() {
        return ((Number) getStore().get("mUserCreatedAt", 0L, null)).longValue();
    }

}
