/*
 * Abstract base for components that get lifecycle callbacks and log under a default tag;
 * subclasses supply refresh and an attach step that takes a Context.
 */
package app.core;

import android.content.Context;

import app.helpers.LogTagged;
import app.helpers.LogTagged.LogTagDefaults;
import app.library2.SpreadCollector;
import app.playback.LifecycleCallbacks;

public abstract class BaseComponent implements LifecycleCallbacks, LogTagged {

    public static SpreadCollector logger;

    @Override
    public final String getLogTag() {
        return LogTagDefaults.defaultTag(this);
    }

    public abstract void refresh();

    public abstract void attach(Context context);
}
