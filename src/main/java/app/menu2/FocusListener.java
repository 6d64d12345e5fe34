/*
 * Mirrors a view's focus changes into the search controller's shared settings, as its focused
 * flag.
 */
package app.menu2;

import android.view.View;

public final class FocusListener implements View.OnFocusChangeListener {

    public final SearchMenuController owner;

    public FocusListener(SearchMenuController inst) {
        this.owner = inst;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        owner.settings.focused = hasFocus;
    }
}
