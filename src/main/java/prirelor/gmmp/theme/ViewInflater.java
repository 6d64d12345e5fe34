package prirelor.gmmp.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import prirelor.gmmp.R;

/**
 * Themed inflation for the older screens: inflates layouts and menus, resolves theme attributes
 * to drawables, and tints. An instance gives a screen the light or dark theme.
 */
public class ViewInflater {
    private final boolean dark;

    private ViewInflater(boolean dark) {
        this.dark = dark;
    }

    /**
     * An inflater for the dark theme; the screen sets the theme itself (BaseActivity).
     */
    public static ViewInflater createDarkInflater(Activity activity) {
        return new ViewInflater(true);
    }

    public static ViewInflater createLightInflater(Activity activity) {
        return new ViewInflater(false);
    }

    public int getThemeResId() {
        return dark ? R.style.GMTE_Theme_Dark : R.style.GMTE_Theme_Light;
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * The resources to use for the screen; the theme itself is set on the activity, so these are
     * the screen's own.
     */
    public Resources wrapResources(Activity activity, Resources resources) {
        return resources;
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    public static void inflateMenu(Menu menu, MenuInflater inflater, int menuId) {
        inflater.inflate(menuId, menu);
    }

    /**
     * The resource id a theme attribute points at, 0 when the theme has none.
     */
    public static int getAttributeResource(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The drawable a theme attribute points at, or null.
     */
    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getThemedDrawable(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static Drawable getDrawable(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    /**
     * Enables or disables the button and dims it while disabled.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageAlpha(enabled ? 255 : 102);
        }
    }

    /**
     * A tinted copy of the drawable.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
