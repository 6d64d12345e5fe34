/*
 * Lazily created singleton that owns the active skin and forwards layout inflation, view lookup,
 * resource id mapping and drawable requests to it. loadSkin rebuilds the built-in skins and scans
 * installed packages for skin metadata. It then picks the skin key stored in shared preferences,
 * writes that skin's navigation-style flag back to preferences and applies it. Every forwarding
 * method dereferences s_Skin, so registerContext or loadSkin must run before any of them is used.
 */
package prirelor.gmmp.skin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import prirelor.gmmp.R;
import prirelor.gmmp.util.GMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkinManager {
    private static final String TAG = "SkinManager";

    /**
     * Holds either an internal skin key from the constants below or an external skin's package
     * name.
     */
    public static final String PREF_CURRENT_SKIN = "pref_ui_current_skin";
    private static final String DEFAULT_SKIN = "prirelor.gmmp.internalskins.default";
    private static final String SILVER_SKIN = "prirelor.gmmp.internalskins.silver";
    public static final String ICS_HOLO_DARK_SKIN = "prirelor.gmmp.internalskins.ics_holo_dark";

    public static final String PREF_OLD_NAV_STYLE = "pref_ui_old_nav_style";

    public static final String GMMP_SKIN_METADATA_NAME = "prirelor.gmmp.skins";
    public static final String GMMP_SKIN_OLD_NAVIGATION_STYLE = "prirelor.gmmp.skins.old_nav_style";
    public static final String GMMP_SKIN_INTERNAL = "prirelor.gmmp.skins.is_internal";
    public static final String GMMP_SKIN_PACKAGE_NAME = "prirelor.gmmp.skins.package";
    /**
     * An external package is listed only if its compatibility metadata equals this exactly; a
     * package reporting 8 is logged as outdated and skipped.
     */
    private static final int COMPATIBILITY_VERSION = 9;
    public static final String GMMP_SKIN_COMPATIBILITY_VERSION = "prirelor.gmmp.skins.compatibility_version";
    public static final String GMMP_SKIN_PREVIEW = "prirelor.gmmp.skins.preview";

    /**
     * Keyed by package name; each value is that package's metadata bundle with the package name
     * added under GMMP_SKIN_PACKAGE_NAME.
     */
    private HashMap<String, Bundle> m_InstalledExternalSkins = new HashMap<String, Bundle>();
    /**
     * Keyed by the internal skin constants and refilled with new skin objects on every loadSkin.
     */
    private HashMap<String, InternalSkin> m_InternalSkins = new HashMap<String, InternalSkin>();

    private static SkinManager s_Instance = null;
    private ISkin s_Skin;

    /**
     * Not synchronized, so it should be called from one thread.
     */
    public static SkinManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new SkinManager();
        }

        return s_Instance;
    }

    /**
     * The next getInstance call builds a fresh manager with empty maps and no skin.
     */
    public static void shutdown() {
        s_Instance = null;
    }

    /**
     * Loads only when no skin is active, so repeated calls keep the current skin.
     */
    public void registerContext(Context TheContext) {
        if (s_Skin == null) {
            loadSkin(TheContext);
        }
    }

    public void loadSkin(Context TheContext) {
        try {
            refreshSkinList(TheContext, false);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheContext);
            String skin_name = prefs.getString(PREF_CURRENT_SKIN, ICS_HOLO_DARK_SKIN);

            // The old skin is destroyed before a new one is chosen, even when the same key is
            // selected again.
            if (s_Skin != null) {
                s_Skin.destroy();
            }

            // The internal map is checked first and the external map second. Any other key, such
            // as the package name of an uninstalled skin, falls back to the ICS holo dark skin.
            if (m_InternalSkins.containsKey(skin_name)) {
                s_Skin = m_InternalSkins.get(skin_name);
            } else if (m_InstalledExternalSkins.containsKey(skin_name)) {
                boolean old_nav_style = m_InstalledExternalSkins.get(skin_name)
                        .getBoolean(GMMP_SKIN_OLD_NAVIGATION_STYLE, false);

                // External skins are built on demand from the package name, using the navigation
                // flag read from that package's metadata.
                s_Skin = new ExternalSkin(TheContext, skin_name, old_nav_style);
            } else {
                s_Skin = m_InternalSkins.get(ICS_HOLO_DARK_SKIN);
            }

            // Mirrors the chosen skin's navigation style into PREF_OLD_NAV_STYLE. commit writes
            // synchronously, so the value is stored before the skin is applied.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_OLD_NAV_STYLE, s_Skin.getUseOldNavigationStyle());
            editor.commit();

            s_Skin.applySkin(TheContext);
        } catch (Exception ex) {
            GMLog.e(TAG, ex);

            s_Skin = m_InternalSkins.get(DEFAULT_SKIN);
            s_Skin.applySkin(TheContext);
        }
    }

    public void setPreferenceTheme(Context TheContext) {
        s_Skin.setPreferenceTheme(TheContext);
    }

    /**
     * With ExternalOnly true the internal skin objects, including an active internal skin, are
     * left untouched. The external map is cleared and rescanned in both cases.
     */
    private void refreshSkinList(Context TheContext, boolean ExternalOnly) {
        if (!ExternalOnly) {
            m_InternalSkins.clear();

            m_InternalSkins.put(DEFAULT_SKIN, new InternalSkin(TheContext, R.style.GMMPTheme_Cyan,
                    R.style.GMMPTheme_Cyan_Title,
                    "Classic Cyan",
                    R.drawable.default_skin_preview, true));

            m_InternalSkins.put(SILVER_SKIN, new SilverSkin(TheContext));
            m_InternalSkins.put(ICS_HOLO_DARK_SKIN, new HoloDarkSkin(TheContext));
        }

        PackageManager pkg_mgr = TheContext.getPackageManager();
        m_InstalledExternalSkins.clear();

        List<ApplicationInfo> apps = pkg_mgr.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : apps) {
            if (info.metaData != null) {
                // A package needs both the skin name key and the compatibility key; a package with
                // only one of them is ignored without logging.
                if (info.metaData.containsKey(GMMP_SKIN_METADATA_NAME)
                        && info.metaData.containsKey(GMMP_SKIN_COMPATIBILITY_VERSION)) {
                    if (info.metaData.getInt(GMMP_SKIN_COMPATIBILITY_VERSION) == COMPATIBILITY_VERSION) {
                        // Stores the package name inside the metadata bundle so the bundle alone
                        // identifies the skin, matching the shape of the internal entries built in
                        // getSkinList.
                        info.metaData.putString(GMMP_SKIN_PACKAGE_NAME, info.packageName);
                        m_InstalledExternalSkins.put(info.packageName, info.metaData);
                    } else {
                        GMLog.e(TAG, info.metaData.getString(GMMP_SKIN_METADATA_NAME) + " is outdated. Update skin.");
                    }
                }
            }
        }
    }

    /**
     * Returns one bundle per skin in a common shape: internal bundles are built here with the
     * internal flag set. They come first, in HashMap order.
     */
    public ArrayList<Bundle> getSkinList(Context TheContext) {
        refreshSkinList(TheContext, true);

        ArrayList<Bundle> skin_list = new ArrayList<Bundle>();

        for (String internal_skin_name : m_InternalSkins.keySet()) {
            InternalSkin internal_skin = m_InternalSkins.get(internal_skin_name);

            Bundle bundle = new Bundle();

            bundle.putBoolean(SkinManager.GMMP_SKIN_INTERNAL, true);
            bundle.putString(SkinManager.GMMP_SKIN_PACKAGE_NAME, internal_skin_name);
            bundle.putString(SkinManager.GMMP_SKIN_METADATA_NAME, internal_skin.getName());
            bundle.putInt(SkinManager.GMMP_SKIN_PREVIEW, internal_skin.getPreviewId());

            skin_list.add(bundle);
        }

        // Adds the stored metadata bundles themselves, so changes a caller makes to them also
        // change this manager's map.
        skin_list.addAll(m_InstalledExternalSkins.values());

        return skin_list;
    }

    public View inflateLayout(int LayoutId, ViewGroup Root, boolean AttachToRoot) {
        return s_Skin.inflateLayout(LayoutId, Root, AttachToRoot);
    }

    public View inflateLayout(Context TheContext, int LayoutId, ViewGroup Root,
            boolean AttachToRoot) {
        return s_Skin.inflateLayout(TheContext, LayoutId, Root, AttachToRoot);
    }

    public View findViewById(View TheView, int Id) {
        return s_Skin.findViewById(TheView, Id);
    }

    public View findViewById(Activity TheActivity, int Id) {
        return s_Skin.findViewById(TheActivity, Id);
    }

    public View findViewById(Dialog TheDialog, int Id) {
        return s_Skin.findViewById(TheDialog, Id);
    }

    /**
     * Maps an app resource id to the id the active skin uses, via the skin's getResourceId.
     */
    public int getRemoteId(int Id) {
        return s_Skin.getResourceId(Id);
    }

    /**
     * Anything the skin throws, including Errors, becomes a null return, so callers must handle
     * null.
     */
    public Drawable getDrawable(int ResId) {
        Drawable drawable = null;

        try {
            drawable = s_Skin.getDrawable(ResId);
        } catch (Throwable error_ref) {
            // Ignore errors
        }

        return drawable;
    }

    public Context getContext() {
        return s_Skin.getContext();
    }

    public void setWindowContext(Context WindowContext) {
        s_Skin.setWindowContext(WindowContext);
    }
}
