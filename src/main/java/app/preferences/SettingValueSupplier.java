/*
 * Wraps a setting key and type as a Kotlin Function0 whose invoke fetches that setting's value
 * from the shared preference store.
 */
package app.preferences;

import settings.AppPreferences;

import kotlin.jvm.functions.Function0;

/**
 * Reads a setting from the preference store when invoked.
 */
public final class SettingValueSupplier implements Function0 {
    public final String settingKey;
    public final int settingType;

    public SettingValueSupplier(String key, int type) {
        this.settingKey = key;
        this.settingType = type;
    }

    @Override
    public final Object invoke() {
        // The store is looked up and read on every call, so the result is never cached.
        return AppPreferences.getStore().getValue(settingType, settingKey);
    }
}
