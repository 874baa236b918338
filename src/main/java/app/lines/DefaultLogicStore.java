package app.lines;

import app.settings.SettingsProvider;

import prefs.KeyValueStore;

abstract public class DefaultLogicStore {

    static public final J3.m_2 storeLazy = new J3.m_2(new SettingsProvider(13));

    static public KeyValueStore getStore () {
        return (KeyValueStore) storeLazy.getValue();
    }

}
