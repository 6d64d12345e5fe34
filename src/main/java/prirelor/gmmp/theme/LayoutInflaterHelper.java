package prirelor.gmmp.theme;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates and finds views for the older screens, with the screen registered in ActivityHooks.
 */
public class LayoutInflaterHelper {
    private LayoutInflaterHelper() {
    }

    public static View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        Context context = root != null ? root.getContext() : ActivityHooks.getInstance().getContext();
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * The resource id to use for an app resource id; the app's own resources are used as they
     * are.
     */
    public static int getResourceId(int id) {
        return id;
    }

    public static int resolveId(int id) {
        return getResourceId(id);
    }
}
