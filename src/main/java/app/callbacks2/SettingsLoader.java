package app.callbacks2;

import app.functions.ActionCallback;

import settings.AppPreferences;

/**
 * Builds the main screen's settings on first use; kind picks which. Kind 0 is the locked screen
 * orientation (an ActivityInfo.SCREEN_ORIENTATION_ value as text, "2" = follow the user).
 */
public final class SettingsLoader implements ActionCallback {
    public final int kind;

    public SettingsLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return AppPreferences.getInstance().getString("uiSettings_lockedOrientation", "2");
    }
}
