/*
 * Applies the Aesthetic's background colour to the window of its activity and supplies that colour
 * on request. apply ignores its Boolean and returns the current background colour, and accept
 * paints that colour onto the window when the context is an Activity with a window.
 */
package app.functions;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import reactive.ValueConsumer;
import reactive.ValueMapper;

public final class WindowBackgroundConsumer implements ValueConsumer, ValueMapper {
    public final Aesthetic aesthetic;

    public WindowBackgroundConsumer(Aesthetic aesthetic) {
        this.aesthetic = aesthetic;
    }

    @Override // ValueConsumer
    public void accept(Object value) {
        Integer backgroundColor = (Integer) value;
        Context context = this.aesthetic.getContext();
        // A context that is not an Activity has no window to paint, so the colour is dropped in
        // that case.
        if (!(context instanceof Activity)) {
            context = null;
        }
        Activity activity = (Activity) context;
        Window window = activity != null ? activity.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor.intValue()));
        }
    }

    @Override // ValueMapper
    public Object apply(Object value) {
        // The Boolean is not consulted; each emission just reads the current background colour
        // again.
        Boolean enabled = (Boolean) value;
        return this.aesthetic.getBackgroundColor();
    }
}
