/*
 * Builds one of two theme color streams, chosen by the kind flag. Kind 0 takes an Integer and
 * reads "snackbar_action_text_color" with that Integer as its default. Any other kind takes a
 * PreferenceStore and reads "activity_theme_default" (default 0), maps it through
 * ThemeDefaultMapper and chains the result into a ThemeColorSelector for this theme store.
 */
package app.functions;

import app.functions.Callback;
import operators.ChainOperator;
import operators.MapOperator;
import optional.PreferenceStore;

public final class SnackbarThemeFunction implements Callback {
    public final int kind;
    public final ThemeStore theme;

    public SnackbarThemeFunction(ThemeStore themeStore, int kind) {
        this.kind = kind;
        this.theme = themeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        ThemeStore themeStore = this.theme;
        if (this.kind != 0) {
            MapOperator themeDefault = ((PreferenceStore) obj).getInteger(0, "activity_theme_default").asObservable();
            ThemeDefaultMapper themeDefaultMapper = ThemeDefaultMapper.INSTANCE;
            return new ChainOperator(new MapOperator(themeDefault, themeDefaultMapper), new ThemeColorSelector(themeStore));
        }
        return themeStore.prefs().getInteger((Integer) obj, "snackbar_action_text_color").asObservable();
    }
}
