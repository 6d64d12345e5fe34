/*
 * A status-bar background view that keeps its existing background alpha when its colour is
 * changed, and installs a window-insets listener when it is built.
 */
package prirelor.gmmp.ui.shared.view;

import misc.AdsCallbackAdapter;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.aesthetic.views.AestheticView;

import java.util.WeakHashMap;

public final class StatusBarView
        extends AestheticView {
    public static final int Companion = 0;

    @Override
    public void setBackgroundColor(int i) {
        // super.setBackgroundColor can replace the drawable, so the old alpha is read first and
        // reapplied afterwards. Example: with alpha 128, a new colour still shows at 128; with no
        // background, alpha 255 (fully opaque) is used.
        Drawable background = getBackground();

        int j;
        if (background != null) {
            j = background.getAlpha();
        } else {
            j = 255;
        }
        super.setBackgroundColor(i);
        Drawable background1 = getBackground();
        if (background1 != null) {
            background1.setAlpha(j);
        }
    }

    public StatusBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        AdsCallbackAdapter adapteradsCallbackAdapter = new AdsCallbackAdapter(this);
        // The listener is registered through ViewCompat, so insets reach this view on every
        // supported API level.
        ViewCompat.setOnApplyWindowInsetsListener(this, adapteradsCallbackAdapter);
    }
}
