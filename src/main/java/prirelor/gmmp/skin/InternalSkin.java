/*
 * Supplies a built-in skin's themes and resolves every layout, view and drawable lookup through
 * getResourceId. Here that returns the id unchanged, so a subclass can swap ids in one place.
 * Lookups use the window context set by applySkin or setWindowContext when there is one, and the
 * application context otherwise; destroy drops the window context again.
 */
package prirelor.gmmp.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * A skin built into the app: a theme, a preference theme, a name and a preview image over the
 * app's own layouts and drawables. Ids are used as they are unless a subclass maps them.
 */
public class InternalSkin implements ISkin {
    private final int m_Theme;
    private final int m_PreferenceTheme;
    private final String m_Name;
    private final int m_PreviewId;
    private final boolean m_OldNavigationStyle;
    private Context m_Context;
    private Context m_WindowContext;

    public InternalSkin(Context TheContext, int Theme, int PreferenceTheme, String Name, int PreviewId,
                        boolean OldNavigationStyle) {
        // Only the application context is kept here, so the skin holds no screen beyond the window
        // context.
        m_Context = TheContext.getApplicationContext();
        m_Theme = Theme;
        m_PreferenceTheme = PreferenceTheme;
        m_Name = Name;
        m_PreviewId = PreviewId;
        m_OldNavigationStyle = OldNavigationStyle;
    }

    public String getName() {
        return m_Name;
    }

    public int getPreviewId() {
        return m_PreviewId;
    }

    @Override
    public void applySkin(Context TheContext) {
        // setTheme must run before the screen inflates its views for the theme to reach them.
        TheContext.setTheme(m_Theme);
        m_WindowContext = TheContext;
    }

    @Override
    public void setPreferenceTheme(Context TheContext) {
        TheContext.setTheme(m_PreferenceTheme);
    }

    @Override
    public void destroy() {
        // Without this, a skin that is kept alive keeps the last screen reachable after that
        // screen closes.
        m_WindowContext = null;
    }

    @Override
    public void setWindowContext(Context WindowContext) {
        m_WindowContext = WindowContext;
    }

    @Override
    public boolean getUseOldNavigationStyle() {
        return m_OldNavigationStyle;
    }

    @Override
    public View inflateLayout(int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        // With no root, the window or application context inflates, so themed attributes follow
        // whichever context getContext returns.
        Context context = Root != null ? Root.getContext() : getContext();
        return inflateLayout(context, LayoutId, Root, AttachToRoot);
    }

    @Override
    public View inflateLayout(Context TheContext, int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        return LayoutInflater.from(TheContext).inflate(getResourceId(LayoutId), Root, AttachToRoot);
    }

    @Override
    public View findViewById(View TheView, int ResId) {
        return TheView.findViewById(getResourceId(ResId));
    }

    @Override
    public View findViewById(Activity TheActivity, int ResId) {
        return TheActivity.findViewById(getResourceId(ResId));
    }

    @Override
    public View findViewById(Dialog TheDialog, int ResId) {
        return TheDialog.findViewById(getResourceId(ResId));
    }

    @Override
    public int getResourceId(int LocalId) {
        return LocalId;
    }

    @Override
    public Drawable getDrawable(int ResId) {
        return ContextCompat.getDrawable(getContext(), getResourceId(ResId));
    }

    @Override
    public Context getContext() {
        // Drawables and root-less layouts thus get the screen's theme while a window context is
        // set.
        return m_WindowContext != null ? m_WindowContext : m_Context;
    }
}
