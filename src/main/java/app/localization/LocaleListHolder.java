package app.localization;

import android.os.LocaleList;

/** The app's chosen locales, in order of preference; EMPTY when none is chosen. */
public final class LocaleListHolder {
    public static final LocaleListHolder EMPTY = new LocaleListHolder(new FrameworkLocaleList(LocaleList.getEmptyLocaleList()));

    public final FrameworkLocaleList list;

    public LocaleListHolder(FrameworkLocaleList list) {
        this.list = list;
    }
}
