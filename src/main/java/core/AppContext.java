package core;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;

import app.core.AppResources;

/**
 * The application context and what hangs on it, for code that has no context of its own. The
 * application sets it once at start with {@link #init(Context)} (which also sets AppResources);
 * until then the fields are null. The application also calls app.device.DeviceInfo.init and
 * sets app.storage.MediaPaths.appContext.
 */
public final class AppContext {
    /** The application context. */
    public static Context context;

    /** The application's resources. */
    public static Resources resources;

    /** The user's short date format, used to read dates typed into smart playlist rules. */
    public static DateFormat dateFormat;

    private AppContext() {
    }

    /** Sets the holders from the application (any context of it will do). */
    public static void init(Context anyContext) {
        Context application = anyContext.getApplicationContext();
        if (application == null) {
            application = anyContext;
        }
        context = application;
        resources = application.getResources();
        dateFormat = android.text.format.DateFormat.getDateFormat(application);
        AppResources.resources = resources;
    }

    /** The string with the given id, or "" before {@link #init(Context)}. */
    public static String getString(int resId) {
        Resources res = resources;
        return res == null ? "" : res.getString(resId);
    }
}
