/*
 * A Glide listener that colours a view from a loaded image: bitmap images go to palette
 * generation, and anything else falls back to a flat colour. Every path returns false, so Glide
 * still hands the image to its target as usual.
 */
package app.palette;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.engine.GlideException;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.callbacks2.MultiCallback;

import app.palette.model.ThemeColorScheme;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;


/**
 * Image load target. A bitmap result goes to a Palette.Builder with a MultiCallback; otherwise the view
 * gets the playing colour as its background.
 */
public final class ColorApplyingTarget implements RequestListener<Drawable> {

    public final View view;
    /**
     * Source of playingColorMode, the fallback colour.
     */
    public final ThemeColorScheme colors;

    public ColorApplyingTarget(View view, ThemeColorScheme colors) {
        this.view = view;
        this.colors = colors;
    }

    @Override
    public boolean onLoadFailed(GlideException placeholder, Object model, Target<Drawable> cb, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource transition, boolean isFirstResource) {
        Drawable resource1 = resource;
        // Only a BitmapDrawable yields a Bitmap for Palette, so other drawables go straight to the
        // fallback colour.
        BitmapDrawable bitmapDrawable = resource1 instanceof BitmapDrawable ? (BitmapDrawable) resource1 : null;
        if (bitmapDrawable != null) {
            BitmapDrawable drawable = bitmapDrawable;
            Bitmap bitmap = drawable.getBitmap();
            Palette.Builder builder = new Palette.Builder(bitmap);
            Object callback = builder.generate(new MultiCallback(this, 2));
            // A non-null result from generate skips the fallback colour below.
            if (callback != null) {
                return false;
            }
        }

        View view = this.view;
        // Reached for non-bitmap drawables or when generate returns null. A CardView gets its card
        // colour set, so the card keeps its own background drawable.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(colors.playingColorMode);
        } else {
            view.setBackground(new ColorDrawable(colors.playingColorMode));
        }

        return false;
    }
}
