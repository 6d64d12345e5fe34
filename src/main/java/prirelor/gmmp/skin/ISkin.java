package prirelor.gmmp.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A skin of the older screens: its themes, and the layouts, views and drawables it gives for the
 * app's own resource ids.
 */
public interface ISkin {
    void applySkin(Context TheContext);

    void setPreferenceTheme(Context TheContext);

    void destroy();

    void setWindowContext(Context WindowContext);

    boolean getUseOldNavigationStyle();

    View inflateLayout(int LayoutId, ViewGroup Root, boolean AttachToRoot);

    View inflateLayout(Context TheContext, int LayoutId, ViewGroup Root, boolean AttachToRoot);

    View findViewById(View TheView, int ResId);

    View findViewById(Activity TheActivity, int ResId);

    View findViewById(Dialog TheDialog, int ResId);

    int getResourceId(int LocalId);

    Drawable getDrawable(int ResId);

    Context getContext();
}
