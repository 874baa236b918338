/*
 * Lazily creates the key-value store holding the mDefaultLogic and mLastLogic line settings. It is
 * built on the first call to getStore.
 */
package app.lines;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.settings.SettingsProvider;

import prefs.KeyValueStore;

abstract public class DefaultLogicStore {

    static public final Lazy storeLazy = LazyKt.lazy(new SettingsProvider(13));

    static public KeyValueStore getStore () {
        return (KeyValueStore) storeLazy.getValue();
    }

}
