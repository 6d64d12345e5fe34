/*
 * Colours the player background from the album art. Glide fetches the artwork as a bitmap sized to
 * 500x500, and generatePalette extracts a Palette from its inner region asynchronously. The result
 * goes to a ViewCallback for the target view: backgroundArt for bindBackground, or the ImageView
 * through PaletteTarget for bindImage. createPaletteBackground builds layered radial gradients in
 * the primary colour over a solid secondary colour and caches them in the shared BackgroundCache
 * slot. pickAccentColor and pickFallbackColor choose colours from a Palette, using 0xFF222222 when
 * swatches are missing.
 */
package app.background;

import static app.background.BackgroundColors.applyAlpha;
import static app.compat.MiscUtilsKt.colorDistance;
import static app.compat.MiscUtilsKt.withAlpha;
import static app.background.BackgroundColors.shuffledCopy;
import static app.background.BackgroundColors.wrapInList;
import static app.background.BackgroundColors.asList;
import static app.background.BackgroundColors.merge;

import app.actions.ViewCallback;

import app.helpers.LogTagged;

import app.collections.ArrayUtils;

import kotlin.collections.ArraysKt;
import app.collections.ListUtils;

import app.util6.Pair2;
import app.library2.SpreadCollector;

import app.callbacks2.MultiCallback;

import app.functions.Callback;

import app.playinginfo.PlayingInfoArtStyle;

import art.AlbumArtModel;

import art.Artwork;

import androidx.palette.graphics.Palette;

import androidx.palette.graphics.Target;

import util.random.RandomSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaletteBackgroundLoader implements BackgroundRenderer, LogTagged {

    @Override
    public final void bindBackground(final Context context, Artwork artworkPath, PlayingInfoArtStyle artStyle, final CrossfadeImageView backgroundArt, View backgroundShade) {
        // With null artwork no request is made and backgroundArt keeps whatever it showed, but the
        // shade below is still updated.
        if (artworkPath != null) {
            RequestBuilder<Bitmap> backgroundRequest = Glide.with(context)
                    .asBitmap()
                    .load(artworkPath.glideModel());

            // The 500x500 target size lets Glide downsample the artwork before palette extraction.
            backgroundRequest.into(new CustomTarget<Bitmap>(500, 500) {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    generatePalette(PaletteBackgroundLoader.this, resource, new ViewCallback(PaletteBackgroundLoader.this, context, backgroundArt, 6));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

            });
        }

        if (backgroundShade != null) {
            // Same darkening as BackgroundLoader: brightness 0.75 gives alpha 63 and brightness
            // 1.0 leaves the shade transparent.
            backgroundShade.setBackgroundColor(applyAlpha(Color.BLACK, (int) (255 * (1.0 - artStyle.brightness))));
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final void bindImage(Context context, AlbumArtModel artworkModel, PlayingInfoArtStyle artStyle, final ImageView imageView) {
        RequestBuilder<Bitmap> albumRequest = Glide.with(context)
                .asBitmap()
                .load(artworkModel);

        albumRequest.into(new PaletteTarget(this, context, imageView));
    }

    public Drawable createPaletteBackground(final Context context, int primaryColor, int secondaryColor) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int dimension = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        final int primaryColorInt = primaryColor;
        final int secondaryColorInt = secondaryColor;

        // Colours appear as signed ints, so primary 0xFF336699 and secondary 0xFF000000 on a 2340
        // px screen give "-13408615_-16777216_PaletteGradientPlayerBackground_2340". The same
        // palette on the same screen returns the cached drawable.
        final String cacheKey = primaryColorInt + "_" + secondaryColorInt + "_PaletteGradientPlayerBackground_" + dimension;
        // drop a cached background that was built for another key
        if (!cacheKey.equals(BackgroundRenderer.BackgroundCache.cachedKey)) {
            BackgroundRenderer.BackgroundCache.cachedKey = "";
            BackgroundRenderer.BackgroundCache.cachedLayers = null;
        }
        LayerDrawable backgroundCache = BackgroundRenderer.BackgroundCache.cachedLayers;
        if (backgroundCache != null) {
            return backgroundCache;
        }

        // Same layout as BackgroundLoader: each center sits 20% past one edge, and below the radii
        // are sorted ascending so the left-edge layer is smallest and the top-edge layer spans the
        // full side.
        Pair2<Float, Float>[] gradientCenters = new Pair2[]{
                new Pair2<Float, Float>(-.2f, (float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0)),
                new Pair2<Float, Float>(1.2f, (float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0)),
                new Pair2<Float, Float>((float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0), 1.2f),
                new Pair2<Float, Float>((float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0), -.2f)
        };

        Object[] gradientRadii = new Object[]{
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 2.0),
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 1.66),
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 1.33),
                (float) dimension
        };

        ArraysKt.sort(gradientRadii);

        // The three base stops are the primary colour at 0%, 40% and 20% alpha, shuffled
        // separately for each layer.
        List<Integer> mainColors = asList(
                withAlpha(primaryColorInt, 0.0f),
                withAlpha(primaryColorInt, 0.4f),
                withAlpha(primaryColorInt, 0.2f)
        );

        int iterations = 4;
        ArrayList gradients = new ArrayList(iterations);

        for (int i = 0; i < iterations; i++) {
            Pair2<Float, Float> gradientCenter = gradientCenters[i];
            Object gradientRadius = gradientRadii[i];

            // The literal 0 is colour 0x00000000, fully transparent, so every gradient starts
            // clear at its center.
            ArrayList<Integer> colors = merge(wrapInList(0), shuffledCopy(mainColors));

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    ListUtils.toIntArray(colors)
            );
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius(((Number) gradientRadius).floatValue());
            gradientDrawable.setGradientCenter(gradientCenter.first, gradientCenter.second);

            gradients.add(gradientDrawable);
        }

        GradientDrawable[] backgroundLayers = (GradientDrawable[]) gradients.toArray(new GradientDrawable[0]);

        // The stack is the solid secondary colour at the bottom, then the four radial gradients,
        // then the noise texture on top: six layers in all.
        SpreadCollector layers = new SpreadCollector(3);
        ColorDrawable secondaryDrawable = new ColorDrawable(secondaryColorInt);
        ArrayList layerList = (ArrayList) layers.collection;
        layerList.add(secondaryDrawable);
        layers.addSpread(backgroundLayers);

        layerList.add(BackgroundRenderer.BackgroundCache.getBlankDrawable(context));

        LayerDrawable background = new LayerDrawable((Drawable[]) layerList.toArray(new Drawable[layerList.size()]));
        BackgroundRenderer.BackgroundCache.cachedKey = cacheKey;
        BackgroundRenderer.BackgroundCache.cachedLayers = background;

        return background;
    }

    /** The colour of the palette's swatch for target, or fallback when it has none. */
    private static int colorFor(Palette palette, Target target, int fallback) {
        Palette.Swatch swatch = palette.getSwatchForTarget(target);
        return swatch != null ? swatch.getRgb() : fallback;
    }

    /**
     * The inset is the smaller of 20 px and a quarter of each side. A 500x500 bitmap keeps
     * (20,20)-(480,480), and a 60x40 bitmap keeps (15,10)-(45,30), so small images still leave a
     * non-empty region. Palette.Builder.generate with a listener runs in the background, so the
     * callback fires later, not before this method returns.
     */
    public static final void generatePalette(final PaletteBackgroundLoader $context, Bitmap bitmap, final Callback callback) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        // A 20 px border is left out, so a frame around the art does not colour the palette.
        builder.setRegion(Math.min(20, bitmap.getWidth() / 4), Math.min(20, bitmap.getHeight() / 4), bitmap.getWidth() - Math.min(20, bitmap.getWidth() / 4), bitmap.getHeight() - Math.min(20, bitmap.getHeight() / 4));
        builder.generate(new MultiCallback(callback, 6));
    }

    /**
     * Starts from the dominant swatch and keeps it when it is at least 100 away from bgColor by
     * colorDistance. Otherwise it takes whichever of dominant, vibrant, light vibrant and muted
     * lies farthest from bgColor. For example, if dominant is 40 away, vibrant 150 and muted 90,
     * vibrant is chosen.
     */
    public static final int pickAccentColor(final PaletteBackgroundLoader $context, final Palette receiver, int bgColor) {
        int accentColor = receiver.getDominantSwatch() != null ? receiver.getDominantSwatch().getRgb() : DEFAULT_BACKGROUND_COLOR;
        if (!(colorDistance(accentColor, bgColor) >= 100.0)) {
            int accent1 = colorFor(receiver, Target.VIBRANT, DEFAULT_BACKGROUND_COLOR);
            int accent2 = colorFor(receiver, Target.LIGHT_VIBRANT, DEFAULT_BACKGROUND_COLOR);
            int accent3 = colorFor(receiver, Target.MUTED, DEFAULT_BACKGROUND_COLOR);

            final Integer maxColor;
            // Entries equal to DEFAULT_BACKGROUND_COLOR are dropped as missing swatches; a real
            // swatch of exactly that colour is dropped too.
            Iterator<Integer> iterator = asList(accentColor, accent1, accent2, accent3).stream().filter((accentC) -> {
                return (!Integer.valueOf(DEFAULT_BACKGROUND_COLOR).equals(accentC));
            }).iterator();

            // When every candidate was filtered out, maxColor stays null and accentColor keeps its
            // earlier value.
            if (!iterator.hasNext()) {
                maxColor = null;
            } else {
                Integer maxE = iterator.next();
                if (iterator.hasNext()) {
                    double maxValue = colorDistance(maxE, bgColor);

                    do {
                        Integer e = iterator.next();
                        double v = colorDistance(e, bgColor);
                        // The comparison is strict, so on equal distances the earlier candidate in
                        // list order wins.
                        if (Double.compare(maxValue, v) < 0) {
                            maxE = e;
                            maxValue = v;
                        }
                    } while (iterator.hasNext());
                }

                maxColor = maxE;
            }

            if (maxColor != null) {
                accentColor = maxColor;
            }
        }

        return accentColor;
    }

    /**
     * Tries the swatches in the order dark vibrant, muted, light vibrant, dark muted, then falls
     * back to 0xFF222222. All four lookups run, since each inner call is an argument of the outer
     * one.
     */
    public static final int pickFallbackColor(final PaletteBackgroundLoader $context, final Palette receiver) {
        int background = DEFAULT_BACKGROUND_COLOR;
        return
                colorFor(receiver, 
                        Target.DARK_VIBRANT,
                        colorFor(receiver, 
                                Target.MUTED,
                                colorFor(receiver, 
                                        Target.LIGHT_VIBRANT,
                                        colorFor(receiver, 
                                                Target.DARK_MUTED,
                                                background
                                        )
                                )
                        )
                );
    }

    /**
     * Opaque dark gray; besides being the fallback colour, pickAccentColor treats it as marking a
     * missing swatch.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFF222222;

}
