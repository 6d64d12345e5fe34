package app.locale;

import android.app.LocaleManager;
import android.content.Context;
import android.os.LocaleList;

import app.collection.IndexedSet;
import app.localization.LocaleListHolder;

import java.lang.ref.WeakReference;

/**
 * The activity delegates' shared locale state, as LocaleRunnable (the locale sync)
 * reads it: the live delegates, the locales the app asked for, and whether the framework sync
 * was checked. AppCompatDelegate keeps its own copies private, so the app keeps these here.
 */
public abstract class AppLocaleState {
    /** The live delegates, most recent last. */
    public static final IndexedSet<WeakReference<AppLocaleState>> w = new IndexedSet<>();

    /** The locales the app asked for, or null before any were asked for. */
    public static LocaleListHolder s;

    /** Whether the stored locales were synced to the framework in this process. */
    public static boolean v;

    /** The context the delegate works in, or null once its activity is gone. */
    public abstract Context e();

    /** The framework locale service (API 33+). */
    public static final class b_2 {
        private b_2() {
        }

        /** The app's locales as the locale service keeps them. */
        public static LocaleList a(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        /** Hands the app's locales to the locale service. */
        public static void b(Object localeManager, LocaleList locales) {
            ((LocaleManager) localeManager).setApplicationLocales(locales);
        }
    }

    /** Locale lists (API 24+). */
    public static final class a_2 {
        private a_2() {
        }

        /** The locales of comma-separated language tags. */
        public static LocaleList a(String languageTags) {
            return LocaleList.forLanguageTags(languageTags);
        }
    }
}
