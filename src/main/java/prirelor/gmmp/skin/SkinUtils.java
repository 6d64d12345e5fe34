/*
 * Static shortcuts that fetch the SkinManager singleton and forward each call unchanged.
 * getInstance creates the manager if needed but does not load a skin, so these should only be
 * called after SkinManager.registerContext or loadSkin has run.
 */
package prirelor.gmmp.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class SkinUtils {
    public static View inflateLayout(int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        return SkinManager.getInstance().inflateLayout(LayoutId, Root, AttachToRoot);
    }

    public static View inflateLayout(Context TheContext, int LayoutId, ViewGroup Root,
            boolean AttachToRoot) {
        return SkinManager.getInstance().inflateLayout(TheContext, LayoutId, Root, AttachToRoot);
    }

    public static View findViewById(View TheView, int Id) {
        return SkinManager.getInstance().findViewById(TheView, Id);
    }

    public static View findViewById(Activity TheActivity, int Id) {
        return SkinManager.getInstance().findViewById(TheActivity, Id);
    }

    public static View findViewById(Dialog TheDialog, int Id) {
        return SkinManager.getInstance().findViewById(TheDialog, Id);
    }

    /**
     * Returns the active skin's id for the given app resource id.
     */
    public static int getRemoteId(int Id) {
        return SkinManager.getInstance().getRemoteId(Id);
    }

    /**
     * Returns null if the active skin fails to supply the drawable.
     */
    public static Drawable getDrawable(int ResId) {
        return SkinManager.getInstance().getDrawable(ResId);
    }
}
