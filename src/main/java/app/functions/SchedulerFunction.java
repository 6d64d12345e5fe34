package app.functions;

import app.attrs.AttributeKeys;
import app.compat.ThemeAttributes;
import app.functions.Callback;
import optional.PreferenceStore;
import scheduling.AppSchedulers;

public final class SchedulerFunction implements Callback {
    public final int kind;
    public final Aesthetic theme;

    public SchedulerFunction(Aesthetic themeStore, int kind) {
        this.theme = themeStore;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind selects both the default theme color and the preference key; reading and emitting
        // both happen on AppSchedulers.getBackground().
        return ((PreferenceStore) obj).getInteger(ThemeAttributes.getThemeColor(this.kind, this.theme.context()), AttributeKeys.getAttributeName(this.theme, this.kind)).asObservable().subscribeOn(AppSchedulers.getBackground()).observeOn(AppSchedulers.getBackground());
    }
}
