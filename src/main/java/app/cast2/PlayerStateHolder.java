/*
 * Base of CastPlayer2 that holds four Lazy values built from suppliers. Typed getters read three
 * of them as Preference2 objects.
 */
package app.cast2;

import app.folderbrowser.DefaultPrefsSecond;
import app.folderbrowser.DefaultPrefsThird;
import app.support.CommonUtils;
import kotlin.Lazy;
import optional.Preference2;

public class PlayerStateHolder {
    public final Lazy floatState = CommonUtils.newLazyState(new DefaultPrefsSecond(8));
    public final Lazy flagState = CommonUtils.newLazyState(new DefaultPrefsThird(11));
    public final Lazy boolState = CommonUtils.newLazyState(new app.ui.preferences.PreferenceSupplier(11));
    public final Lazy lazyState = CommonUtils.newLazyState(new app.callbacks2.SettingsSupplier(9));

    public final Preference2<Float> getFloatState() {
        return (Preference2) this.floatState.getValue();
    }

    public final Preference2<Boolean> getBoolStateFlow() {
        return (Preference2) this.boolState.getValue();
    }

    /**
     * Reads flagState, while getBoolStateFlow reads boolState. The casts are unchecked, so a value
     * of another type fails only where its content is used.
     */
    public final Preference2<Boolean> getBoolState() {
        return (Preference2) this.flagState.getValue();
    }
}
