/*
 * Holds a setting key and type and, each time it is invoked as a Function0, asks the preference
 * store for that setting's current value.
 */
package app.preferences;

import settings.AppPreferences;

import kotlin.jvm.functions.Function0;

/**
 * Reads a setting from the preference store when invoked.
 */
public final class SettingValueSupplierAlt implements Function0 {
    public final String settingKey;
    public final int settingType;

    public SettingValueSupplierAlt(String key, int type) {
        this.settingKey = key;
        this.settingType = type;
    }

    @Override
    public final Object invoke() {
        // Nothing is cached, so every call sees the store's latest value.
        return AppPreferences.getStore().getValue(settingType, settingKey);
    }
}
