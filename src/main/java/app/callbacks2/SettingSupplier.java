package app.callbacks2;

import app.functions.ActionCallback;

import settings.AppPreferences;

/**
 * Builds the main screen's settings on first use; kind picks which. Kind 0 is whether the
 * navigation keeps a single instance of each page (read by the router).
 */
public final class SettingSupplier implements ActionCallback {
    public final int kind;

    public SettingSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return AppPreferences.getInstance().getBoolean("uiSettings_singleInstance", false);
    }
}
