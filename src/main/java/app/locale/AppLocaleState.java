package app.locale;

import android.app.LocaleManager;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;

import app.collection.IndexedSet;
import app.localization.LocaleListHolder;

import java.lang.ref.WeakReference;

/**
 * The activity delegates' shared locale state, as LocaleRunnable (the locale sync) reads it: the
 * live delegates, the locales the app asked for, and whether the framework sync was checked.
 * AppCompatDelegate keeps its own copies private, so the app keeps these here.
 */
public final class AppLocaleState {
    private AppLocaleState() {
    }

    /** The live delegates, most recent last. */
    public static final IndexedSet<WeakReference<AppCompatDelegate>> activityDelegates = new IndexedSet<>();

    /** The locales the app asked for, or null before any were asked for. */
    public static LocaleListHolder requestedAppLocales;

    /** Whether the stored locales were synced to the framework in this process. */
    public static boolean frameworkSyncChecked;

    /** The framework locale service (API 33+). */
    public static final class Api33Impl {
        private Api33Impl() {
        }

        /** The app's locales as the locale service keeps them. */
        public static LocaleList localeManagerGetApplicationLocales(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        /** Hands the app's locales to the locale service. */
        public static void localeManagerSetApplicationLocales(Object localeManager, LocaleList locales) {
            ((LocaleManager) localeManager).setApplicationLocales(locales);
        }
    }

    /** Locale lists (API 24+). */
    public static final class Api24Impl {
        private Api24Impl() {
        }

        /** The locales of comma-separated language tags. */
        public static LocaleList localeListForLanguageTags(String languageTags) {
            return LocaleList.forLanguageTags(languageTags);
        }
    }
}
