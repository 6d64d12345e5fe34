package app.background;

import app.actions.ViewCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target for bindImage that asks for the album art sized to 500x500 and, when the bitmap
 * arrives, passes it to PaletteBackgroundLoader.generatePalette. The resulting ViewCallback is
 * bound to the stored owner, context and ImageView. Clearing the load does nothing, since this
 * target never shows the bitmap itself.
 */
public final class PaletteTarget extends CustomTarget<Bitmap> {

    public final PaletteBackgroundLoader owner;

    public final Context context;

    public final ImageView imageView;

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        PaletteBackgroundLoader.generatePalette(this.owner, resource, new ViewCallback(this.owner, this.context, this.imageView, 5));
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    public PaletteTarget(PaletteBackgroundLoader owner, Context context, ImageView imageView) {
        super(500, 500);
        this.owner = owner;
        this.context = context;
        this.imageView = imageView;
    }
}
