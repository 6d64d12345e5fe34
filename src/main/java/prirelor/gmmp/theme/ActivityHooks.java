package prirelor.gmmp.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;

import prirelor.gmmp.skin.SkinManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps track of the screen in front for the older screens: each registers itself while it
 * exists, so LayoutInflaterHelper inflates with it and themed views get its context. Also applies
 * the preference theme to the settings-style screens.
 */
public class ActivityHooks {
    private static ActivityHooks instance;

    private WeakReference<Activity> current = new WeakReference<>(null);
    private Context appContext;

    public static synchronized ActivityHooks getInstance() {
        if (instance == null) {
            instance = new ActivityHooks();
        }
        return instance;
    }

    public void register(Activity activity) {
        current = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    /**
     * Forgets the activity only if it is still the registered one, so a screen opened on top is
     * not dropped when the one below goes away.
     */
    public void unregister(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    public Activity getActivity() {
        return current.get();
    }

    /**
     * The registered screen, or the application when none is registered.
     */
    public Context getContext() {
        Activity activity = current.get();
        return activity != null ? activity : appContext;
    }

    /**
     * A context carrying the app's theme, for views made outside an inflater.
     */
    public Context getThemeContext() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return new ContextThemeWrapper(context, context.getApplicationInfo().theme);
    }

    /**
     * Registers the screen and gives it the theme of the current skin's preference style.
     */
    public void applyTheme(Activity activity) {
        register(activity);
        try {
            SkinManager.getInstance().setPreferenceTheme(activity);
        } catch (RuntimeException e) {
            // no skin loaded: the screen keeps the manifest theme
        }
    }

    public void releaseTheme(Activity activity) {
        unregister(activity);
    }

    /**
     * Old releases drew a title bar of their own; the window keeps its normal decor here.
     */
    public void applyLegacyFixes(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.background_dark);
        }
    }

    /**
     * The internal and installed skins, one Bundle each (SkinManager's keys).
     */
    public ArrayList<Bundle> getSkins(Context context) {
        return SkinManager.getInstance().getSkinList(context);
    }
}
