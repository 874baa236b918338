package app.lines;

import app.settings.SettingsProvider;

import prefs.KeyValueStore;

abstract public class UserStore {

    static public final J3.m_2 storeLazy = new J3.m_2(new SettingsProvider(14));

    static public KeyValueStore getStore () {
        return (KeyValueStore) storeLazy.getValue();
    }

    public static long getUserCreatedAt() {
        return ((Number) getStore().get("mUserCreatedAt", 0L, null)).longValue();
    }

}
