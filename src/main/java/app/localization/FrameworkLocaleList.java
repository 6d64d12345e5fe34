/*
 * Forwards emptiness, size, indexed lookup and tag output unchanged to the held LocaleList, which
 * LocaleListHolder wraps as the app's chosen locales.
 */
package app.localization;

import android.os.LocaleList;

import java.util.Locale;

/** A list of locales held in the framework's LocaleList. */
public final class FrameworkLocaleList {
    public final LocaleList locales;

    public FrameworkLocaleList(LocaleList locales) {
        this.locales = locales;
    }

    public boolean isEmpty() {
        return locales.isEmpty();
    }

    public int size() {
        return locales.size();
    }

    public Locale get(int index) {
        return locales.get(index);
    }

    /**
     * Comma-separated tags, the form that Api24Impl.localeListForLanguageTags parses.
     */
    public String toLanguageTags() {
        return locales.toLanguageTags();
    }
}
