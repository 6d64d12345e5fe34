package app.palette;

import E0.b_2;

import N1.q_2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.callbacks2.MultiCallback;

import app.palette.model.ThemeColorScheme;

import d2.g_2;

import e2.i;

import L1.a_2;

import app.util6.y_2;

/**
 * Image load target. A bitmap result is handed to b_2.b_3 with a MultiCallback; otherwise the view
 * gets the playing colour as its background.
 */
public final class ColorApplyingTarget implements g_2<Drawable> {

    public final View view;
    public final ThemeColorScheme colors;

    public ColorApplyingTarget(View view, ThemeColorScheme colors) {
        this.view = view;
        this.colors = colors;
    }

    @Override
    public void k(q_2 placeholder, i cb) {

    }

    @Override
    public void f(Object resource, Object model, a_2 transition) {
        Drawable resource1 = (Drawable) resource;
        BitmapDrawable bitmapDrawable = resource1 instanceof BitmapDrawable ? (BitmapDrawable) resource1 : null;
        if (bitmapDrawable != null) {
            BitmapDrawable drawable = bitmapDrawable;
            Bitmap bitmap = drawable.getBitmap();
            b_2.b_3 builder = new b_2.b_3(bitmap);
            Object callback = builder.b(new MultiCallback(this, 2));
            // A non-null result from b skips the fallback colour below.
            if (callback != null) {
                return;
            }
        }

        View view = this.view;
        // CardView gets its colour through setCardBackgroundColor, because setBackground would
        // replace its rounded card background.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(colors.playingColorMode);
        } else {
            view.setBackground(new ColorDrawable(colors.playingColorMode));
        }

        Unit unit = Unit.INSTANCE;
    }
}
