/*
 * Rebuilds saved backstack navigation state from a Bundle: the current host id, the list of host
 * ids, and one settings screen entry read from either of two keys. The constructor does all the
 * reading, and the settings field may stay null.
 */
package app.backstack2;

import android.os.Build;
import android.os.Bundle;

import androidx.core.os.BundleCompat;

import app.billing.BillingCallbacks;

import java.util.List;

import kotlin.collections.EmptyList;

import app.nav.screens.AdvancedSettingsPage;
import app.nav.screens.NavigationEntry;
import app.nav.screens.SettingsPage;
import kotlin.collections.ArraysKt;

/**
 * Reads the backstack host ids and the settings entry from a saved
 * {@link Bundle}.
 */
public final class BackstackState {
    public BillingCallbacks navSettings;
    public NavigationEntry settings;
    public final String hostId;
    public final List<String> hostIds;

    public BackstackState(Bundle state) {
        this.hostId = state.getString("backstackHostId");
        String[] hosts = state.getStringArray("backstackHostIds");
        // A missing host id array becomes an empty list, so hostIds is never null.
        this.hostIds = hosts != null ? ArraysKt.toList(hosts) : EmptyList.INSTANCE;
        NavigationEntry entry = null;
        // The settings key wins when present; the advanced settings key is read only when it is
        // absent.
        if (state.containsKey("settingsKey")) {
            if (Build.VERSION.SDK_INT >= 34) {
                entry = (NavigationEntry) BundleCompat.getParcelable(state, "settingsKey", SettingsPage.class);
            }
            else {
                Object obj = state.getParcelable("settingsKey");
                // Before API 34 the value is read untyped and kept only if it is a SettingsPage,
                // so a value of another type leaves the entry null.
                if (SettingsPage.class.isInstance(obj)) {
                    entry = (NavigationEntry) obj;
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= 34) {
            entry = (NavigationEntry) BundleCompat.getParcelable(state, "advancedSettingsKey", AdvancedSettingsPage.class);
        }
        else {
            Object obj = state.getParcelable("advancedSettingsKey");
            if (AdvancedSettingsPage.class.isInstance(obj)) {
                entry = (NavigationEntry) obj;
            }
        }

        this.settings = entry;
    }
}
