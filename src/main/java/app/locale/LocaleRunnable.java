/*
 * Runs one deferred action picked by kind, casting payload to the type that kind needs, so a
 * payload of the wrong type throws ClassCastException. Kind 0 finishes MainThreadOnce by running
 * its execute() on the main thread. Kinds 1, 3, 4 and 5 forward to menu, toolbar, fragment and
 * layout calls. Kind 2 copies stored app locales to the framework once, then sets
 * AppLocaleState.frameworkSyncChecked.
 */
package app.locale;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.collection.IndexIterator;
import app.collection.IndexedSet;
import app.localization.FrameworkLocaleList;
import app.localization.LocaleListHolder;
import app.storage.LocaleStore;

import com.google.android.material.timepicker.RadialViewGroupAccess;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocaleRunnable implements Runnable {
    public final int kind;

    public final Object payload;

    public LocaleRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Posted by MainThreadOnce.runOnce when it is called off the main thread.
            case 0:
                ((MainThreadOnce) this.payload).execute();
                return;
            case 1:
                ((ComponentActivity) this.payload).invalidateMenu();
                return;
            case 2:
                // On API 33+, hands the stored app locales to the framework locale service once
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33) {
                    Context context = (Context) this.payload;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = context.getPackageManager();
                    // State 1 is COMPONENT_ENABLED_STATE_ENABLED; the holder service's enabled
                    // state acts as the persisted marker that this sync already ran, so later runs
                    // skip to the flag.
                    if (packageManager.getComponentEnabledSetting(componentName) != 1) {
                        LocaleListHolder appLocales;
                        resolved: {
                            if (sdkInt >= 33) {
                                // Walks the weak references to delegates, skipping cleared
                                // references and delegates with a null context, and asks the first
                                // usable context for the locale service.
                                IndexedSet<WeakReference<AppCompatDelegate>> delegates = AppLocaleState.activityDelegates;
                                IndexIterator iterator = delegates.new SetIterator();
                                while (true) {
                                    Object localeManager;
                                    if (iterator.hasNext()) {
                                        AppCompatDelegate delegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = delegate.getContextForDelegate();
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        localeManager = delegateContext.getSystemService("locale");
                                    } else {
                                        localeManager = null;
                                    }
                                    // Only the first usable delegate is consulted: if its locale
                                    // service is null, or no delegate qualified, the loop breaks
                                    // and the locales count as empty.
                                    if (localeManager != null) {
                                        LocaleList localeList = AppLocaleState.Api33Impl.localeManagerGetApplicationLocales(localeManager);
                                        appLocales = new LocaleListHolder(new FrameworkLocaleList(localeList));
                                        break resolved;
                                    }
                                    break;
                                }
                                appLocales = LocaleListHolder.EMPTY;
                            } else {
                                appLocales = AppLocaleState.requestedAppLocales;
                                if (appLocales == null) {
                                    appLocales = LocaleListHolder.EMPTY;
                                }
                            }
                        }
                        // Locales the framework already reports win; only when it reports none are
                        // the tags read from LocaleStore pushed to the locale service.
                        if (appLocales.list.isEmpty()) {
                            String storedLocales = LocaleStore.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                AppLocaleState.Api33Impl.localeManagerSetApplicationLocales(systemService, AppLocaleState.Api24Impl.localeListForLanguageTags(storedLocales));
                            }
                        }
                        // Enables the component with flag 1 (DONT_KILL_APP), so the check above
                        // fails on later runs and the sync is not repeated.
                        packageManager.setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path through this kind, including below API 33 and when the sync
                // was already recorded.
                AppLocaleState.frameworkSyncChecked = true;
                return;

            case 3:
                ((Toolbar) this.payload).collapseActionView();
                return;
            case 4:
                ((Fragment) this.payload).startPostponedEnterTransition();
                return;
            case 5:
                RadialViewGroupAccess.updateLayoutParams(this.payload);
                return;
            // Kinds 6 and up all land here, so the payload must be an AtomicBoolean.
            default:
                ((AtomicBoolean) this.payload).set(true);
                return;
        }
    }
}
