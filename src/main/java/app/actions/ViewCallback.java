package app.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import app.background.PaletteBackgroundLoader;
import app.functions.Callback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import kotlin.Unit;

/**
 * Receives the palette of the playing art and shows the palette gradient built from it: as the
 * cross-faded now-playing background, or in a plain image view. A null palette shows nothing new.
 * (kind is the background style it serves; 6 = palette gradient.)
 */
public final class ViewCallback implements Callback {
    private final PaletteBackgroundLoader loader;
    private final Context context;
    private final View target;

    /** target is a CrossfadeImageView (the background) or an ImageView. */
    public ViewCallback(PaletteBackgroundLoader loader, Context context, View target, int kind) {
        this.loader = loader;
        this.context = context;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        if (!(value instanceof Palette)) {
            return Unit.INSTANCE;
        }
        Palette palette = (Palette) value;
        int background = PaletteBackgroundLoader.pickFallbackColor(loader, palette);
        int accent = PaletteBackgroundLoader.pickAccentColor(loader, palette, background);
        Drawable drawable = loader.createPaletteBackground(context, background, accent);
        // The gradient is built in memory with random parts, so nothing goes to the disk cache.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        if (target instanceof CrossfadeImageView) {
            ((CrossfadeImageView) target).loadInto(Glide.with(target).load(drawable).apply(options));
        } else if (target instanceof ImageView) {
            Glide.with(target).load(drawable).apply(options).into((ImageView) target);
        }
        return Unit.INSTANCE;
    }
}
