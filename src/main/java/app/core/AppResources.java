package app.core;

import android.content.res.Resources;

/** The application's resources, set by {@link core.AppContext#init}; null until then. */
public final class AppResources {
    public static Resources resources;

    private AppResources() {
    }
}
