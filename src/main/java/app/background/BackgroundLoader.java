/*
 * Builds a full-screen player background from random radial gradients in fixed translucent grays,
 * with a noise texture drawn on top, and loads it through Glide. createGradientBackground makes
 * the layered drawable and keeps it in the single slot of the static
 * BackgroundRenderer.BackgroundCache, keyed by artwork path and the larger screen side, so a
 * repeat call with the same key returns the same object. The artwork path only affects that key,
 * never the colours. bindBackground and bindImage both call it, and bindBackground also darkens an
 * optional shade view.
 */
package app.background;

import static app.background.BackgroundColors.applyAlpha;
import static app.compat.MiscUtilsKt.withAlpha;
import static app.background.BackgroundColors.shuffledCopy;
import static app.background.BackgroundColors.wrapInList;
import static app.background.BackgroundColors.asList;
import static app.background.BackgroundColors.merge;

import kotlin.collections.ArraysKt;
import app.collections.ListUtils;

import app.util6.Pair2;
import app.library2.SpreadCollector;

import app.playinginfo.PlayingInfoArtStyle;

import art.AlbumArtModel;

import art.Artwork;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import util.random.RandomSource;

public class BackgroundLoader implements BackgroundRenderer {

    public Drawable createGradientBackground(final Context context, final String artworkPath) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int dimension = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);

        // For path "a.jpg" on a 1080x2340 screen the key is "a.jpg_GradientPlayerBackground_2340",
        // so rotating the screen keeps the key while a new track or a different display size
        // forces a rebuild.
        final String cacheKey = artworkPath + "_GradientPlayerBackground_" + dimension;
        // drop a cached background that was built for another key
        if (!cacheKey.equals(BackgroundRenderer.BackgroundCache.cachedKey)) {
            // The cache slot is shared with PaletteBackgroundLoader and its subclasses, so any
            // other key held there is discarded before the lookup below.
            BackgroundRenderer.BackgroundCache.cachedKey = "";
            BackgroundRenderer.BackgroundCache.cachedLayers = null;
        }
        LayerDrawable backgroundCache = BackgroundRenderer.BackgroundCache.cachedLayers;
        if (backgroundCache != null) {
            return backgroundCache;
        }

        // Each center sits 20% beyond one edge (left, right, bottom, then top), with a random
        // position along that edge, so only the outer part of each radial gradient shows on
        // screen.
        Pair2<Float, Float>[] gradientCenters = new Pair2[]{
                new Pair2<Float, Float>(-.2f, (float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0)),
                new Pair2<Float, Float>(1.2f, (float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0)),
                new Pair2<Float, Float>((float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0), 1.2f),
                new Pair2<Float, Float>((float) RandomSource.DEFAULT.nextDoubleInRange(0.0, 1.0), -.2f)
        };

        // Radii are the larger screen side divided by random factors. With side 2340 and factors
        // 1.5, 1.2 and 1.1 they are 1560, 1950, 2127 and 2340.
        Object[] gradientRadii = new Object[]{
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 2.0),
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 1.66),
                dimension / (float) RandomSource.DEFAULT.nextDoubleInRange(1.0, 1.33),
                (float) dimension
        };

        // After sorting ascending, the left-edge center always gets the smallest radius and the
        // top-edge center the full side, whatever order the random draws came in.
        ArraysKt.sort(gradientRadii);

        List<Integer> mainColors = asList(
                withAlpha(Color.BLACK, 0.0f),
                withAlpha(Color.WHITE, 0.1f),
                withAlpha(Color.BLACK, 0.2f)
        );

        int iterations = 4;
        ArrayList gradients = new ArrayList(iterations);

        for (int i = 0; i < iterations; i++) {
            Pair2<Float, Float> gradientCenter = gradientCenters[i];
            Object gradientRadius = gradientRadii[i];

            // alternate shades of grays
            List<Integer> altColors = asList(
                    withAlpha(Color.BLACK, 0.02f),
                    withAlpha(Color.WHITE, 0.02f)
            );
            // Each layer gets its own shuffled order of the three base stops, so the four
            // gradients differ in banding.
            List<Integer> shuffledColors = shuffledCopy(mainColors);

            if (altColors.isEmpty()) {
                throw new NoSuchElementException("Collection is empty.");
            }
            int altColor = altColors.get(RandomSource.DEFAULT.nextIntInRange(0, altColors.size()));

            // The chosen faint gray becomes the first stop, at the gradient center, followed by
            // the three shuffled stops: four colour stops per layer.
            ArrayList<Integer> colors = merge(wrapInList(altColor), shuffledColors);

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    ListUtils.toIntArray(colors)
            );
            // The TL_BR orientation passed above only applies to linear gradients; in radial mode
            // the center and radius set below shape the gradient.
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The radii hold Float values, and they are read through Number.
            gradientDrawable.setGradientRadius(((Number) gradientRadius).floatValue());
            gradientDrawable.setGradientCenter(gradientCenter.first, gradientCenter.second);

            gradients.add(gradientDrawable);
        }

        GradientDrawable[] backgroundLayers = (GradientDrawable[]) gradients.toArray(new GradientDrawable[0]);

        // The four gradients go in first and the noise texture last, and LayerDrawable draws index
        // 0 at the bottom, so the grain covers the gradients.
        SpreadCollector layers = new SpreadCollector(2);
        layers.addSpread(backgroundLayers);
        Drawable blankDrawable = BackgroundRenderer.BackgroundCache.getBlankDrawable(context);
        ArrayList layerList = (ArrayList) layers.collection;
        layerList.add(blankDrawable);

        LayerDrawable background = new LayerDrawable((Drawable[]) layerList.toArray(new Drawable[layerList.size()]));
        // Storing key and drawable together lets the next call with the same path and screen size
        // skip all the random generation above.
        BackgroundRenderer.BackgroundCache.cachedKey = cacheKey;
        BackgroundRenderer.BackgroundCache.cachedLayers = background;

        return background;
    }

    @Override
    public final void bindBackground(Context context, Artwork artworkPath, PlayingInfoArtStyle artStyle, CrossfadeImageView backgroundArt, View backgroundShade) {
        // Null artwork or a null path falls back to "", which still yields a valid key such as
        // "_GradientPlayerBackground_2340". Disk caching is off for this request; reuse happens
        // through BackgroundCache instead.
        RequestBuilder<Drawable> backgroundRequest = Glide.with(backgroundArt)
                .load(createGradientBackground(context, artworkPath != null && artworkPath.path != null ? artworkPath.path : ""))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));

        backgroundArt.loadInto(backgroundRequest);
        if (backgroundShade != null) {
            // The shade's alpha is 255 times the missing brightness. Brightness 0.75 gives (int)
            // 63.75 = 63, brightness 1.0 leaves it transparent and 0.0 makes it opaque black.
            backgroundShade.setBackgroundColor(applyAlpha(Color.BLACK, (int) (255 * (1.0 - artStyle.brightness))));
        }
    }

    @Override
    public final void bindImage(Context context, AlbumArtModel artworkModel, PlayingInfoArtStyle artStyle, ImageView imageView) {
        Glide.with(imageView)
                .load(createGradientBackground(context, artworkModel.path != null ? artworkModel.path : ""))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

}
