package app;

import android.app.Application;

/**
 * The application base class. The process-wide start-up (context and preference holders,
 * theme, error handler) is done by the subclass in {@link #onCreate()}.
 */
public abstract class BaseApplication extends Application {
}
