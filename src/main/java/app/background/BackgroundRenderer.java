/*
 * Declares how a background renderer fills the player background and album image views, and holds
 * the state every implementation shares. BackgroundCache is all static: a screen-sized noise
 * texture rebuilt when the display size changes, and one slot holding the last layered background
 * with its key. Loaders read and overwrite that slot directly, so whichever loader ran last
 * decides what the next lookup finds.
 */
package app.background;

import static app.compat.MiscUtilsKt.withAlpha;

import app.playinginfo.PlayingInfoArtStyle;

import art.AlbumArtModel;

import art.Artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import util.random.RandomSource;

public interface BackgroundRenderer {

    final class BackgroundCache {

        /**
         * All cache state is static, so INSTANCE and DEFAULT carry no data of their own.
         */
        public static final BackgroundCache INSTANCE = new BackgroundCache();

        /**
         * Stays a transparent colour until the first getBlankDrawable call replaces it with the
         * noise bitmap.
         */
        public static Drawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);

        /**
         * -1 never matches a real display size, so the first getBlankDrawable call always builds
         * the texture.
         */
        public static int cachedWidth = -1;
        public static int cachedHeight = -1;

        // noise texture the size of the screen, rebuilt only when the display size changes
        public static Drawable getBlankDrawable(Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;

            if (cachedWidth != width || cachedHeight != height) {
                // One int per pixel: on a 1080x2340 screen that is 2,527,200 entries, about 10 MB,
                // plus a bitmap of the same size.
                int[] textureInts = new int[width * height];
                for (int i = 0; i < textureInts.length; i++) {
                    // Each pixel is dark gray 0x111111 at a random alpha between 0 and 5%, which
                    // reads as fine grain over the gradients.
                    textureInts[i] = withAlpha(0xFF111111, (float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 0.05));
                }

                Bitmap texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals the width, so the int array is read as tightly packed rows.
                texture.setPixels(textureInts, 0, width, 0, 0, width, height);

                blankDrawable = new BitmapDrawable(context.getResources(), texture);
                cachedWidth = width;
                cachedHeight = height;
            }

            return blankDrawable;
        }

        /**
         * Holds only one background: storing a new one always replaces the old, and loaders clear
         * it by nulling this field and resetting cachedKey.
         */
        public static LayerDrawable cachedLayers;
        public static String cachedKey = "";
    }

    public static final BackgroundCache DEFAULT = BackgroundCache.INSTANCE;

    void bindBackground(Context context, Artwork artworkPath, PlayingInfoArtStyle artStyle, CrossfadeImageView backgroundArt, View backgroundShade);

    void bindImage(Context context, AlbumArtModel artworkModel, PlayingInfoArtStyle artStyle, ImageView imageView);

}
