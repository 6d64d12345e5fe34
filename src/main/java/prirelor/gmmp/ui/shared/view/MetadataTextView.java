/*
 * A text view whose text colour follows one section of the app's theme colour scheme, chosen by a
 * mode read from XML attributes. The constructor reads the mode and computes colours once. While
 * the view is attached, a colour flow chosen by mode is subscribed and its Disposable is kept in
 * subscription. Detaching disposes that subscription. updateTextColors builds a map from theme
 * attribute ids to colour ints, stores it, and applies the primary entry as the text colour.
 */
package prirelor.gmmp.ui.shared.view;

import styleable.MetadataStyleable;
import app.functions.Callback;
import callbacks.ViewCallback;
import collections.MapBuilder;
import app.compat.RxExtensions;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import prirelor.gmmp.R;
import app.functions.Aesthetic;
import app.functions.CallbackDispatcher;
import app.functions.UiActionDispatcher;
import app.helpers.ObservableUtils;
import app.widgets.ListItem;
import mappers.AestheticMapper;
import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;
import app.rx.CallbackLambdaObserver;
import kotlin.Pair;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;

public final class MetadataTextView
        extends AppCompatTextView {
    /**
     * Used when the attribute is absent; no switch case matches 0, so such views get no flow and
     * always take the non-inverse colours.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Keys are android textColorPrimary, textColorSecondary and R.attr.colorAccent; null until
     * updateTextColors first runs.
     */
    public Map<Integer, Integer> metadataTextColors;
    /**
     * Modes 1, 2 and 3 select mainColorMode, playingColorMode and detailsColorMode for the dark
     * check; any other value uses the defaults.
     */
    public int mode;
    /**
     * Non-null only after an attach in modes 1 to 3.
     */
    public Disposable subscription;

    /**
     * Example: in mode 2, when matchesDark(playingColorMode) is true, the text colour becomes
     * textPrimaryInverse; in mode 0 it is always textPrimary.
     */
    public final void updateTextColors() {
        boolean flag;
        Map colors;
        ThemeColorScheme colorScheme =
                ThemeManager.ThemeManagerFactory.getInstance(getContext()).
                        colorTheme;
        switch (mode) {
            case 1:
                flag = colorScheme.
                        matchesDark(colorScheme.mainColorMode);
                break;

            case 2:
                flag = colorScheme.
                        matchesDark(colorScheme.playingColorMode);
                break;

            case 3:
                flag = colorScheme.
                        matchesDark(colorScheme.detailsColorMode);
                break;

            default:
                flag = false;
                break;
        }

        // Only the primary and secondary colours switch to their inverse forms; the colorAccent
        // entry is detailsColorMode in both branches.
        if (flag) {
            colors = MapBuilder.mapOf(new Pair<>(android.R.attr.textColorPrimary, colorScheme.textPrimaryInverse), new Pair<>(android.R.attr.textColorSecondary, colorScheme.textSecondaryInverse), new Pair<>(R.attr.colorAccent, colorScheme.detailsColorMode));
        } else {
            colors = MapBuilder.mapOf(new Pair<>(android.R.attr.textColorPrimary, colorScheme.textPrimary), new Pair<>(android.R.attr.textColorSecondary, colorScheme.textSecondary), new Pair<>(R.attr.colorAccent, colorScheme.detailsColorMode));
        }

        setMetadataTextColors(colors);

        // Reads back through the getter, so the colour applied is the one in the map just stored;
        // the null check covers a map without that key.
        Integer textColorPrimary =
                getMetadataTextColors().get(android.R.attr.textColorPrimary);
        if (textColorPrimary != null)
            setTextColor(textColorPrimary.intValue());
    }

    public final Map<Integer, Integer> getMetadataTextColors() {
        Map<Integer, Integer> s =
                metadataTextColors;
        return s;
    }

    @Override
    public final void onAttachedToWindow() {
        Disposable observer;
        Observable<Integer> colorFlow;
        Callback callback;
        super.onAttachedToWindow();
        // Each mode pairs a different flow with a different callback; mode 2 flat-maps the
        // colorPrimary flow through AestheticMapper instead of using it directly.
        switch (mode) {
            case 1:
                Aesthetic aesthetic =
                        Aesthetic.DEFAULT;
                colorFlow =
                        Aesthetic.AestheticCompanion.getInstance().getColorFlow(R.attr.colorPrimary);

                callback = new CallbackDispatcher(this, 10);

                observer = ObservableUtils.subscribeObserver(colorFlow, callback);

                break;

            case 2:
                aesthetic =
                        Aesthetic.DEFAULT;
                Aesthetic aesthetic1 =
                        Aesthetic.AestheticCompanion.getInstance();

                colorFlow = RxExtensions.flatMapUnbounded(
                        aesthetic1.getColorFlow(R.attr.colorPrimary), new AestheticMapper(aesthetic1, 1));

                callback = new ViewCallback(this, 8);

                observer = ObservableUtils.subscribeObserver(colorFlow, callback);

                break;

            case 3:
                aesthetic =
                        Aesthetic.DEFAULT;
                colorFlow = Aesthetic.AestheticCompanion.getInstance().getColorFlow(R.attr.colorAccent);

                callback = new UiActionDispatcher(this, 12);

                observer = ObservableUtils.subscribeObserver(colorFlow, callback);

                break;

            // No flow here, so subscription stays null and detach has nothing to dispose.
            default:
                observer = null;
                break;
        }

        subscription = observer;
    }

    @Override
    public final void onDetachedFromWindow() {
        Disposable callbackLambdaObserver =
                subscription;
        // Null when the mode had no flow.
        if (callbackLambdaObserver != null)
            callbackLambdaObserver.dispose();
        super.onDetachedFromWindow();
    }

    public final void setMetadataModel(ListItem listItem) {
        // Shows the first entry of the item's index-0 texts; null becomes an empty string so a
        // recycled view never keeps its old text.
        CharSequence charSequence =
                listItem.getTexts(0)[0];

        if (charSequence == null)
            charSequence = "";
        setText(charSequence);
    }

    /** Applies the colours of the theme section again (the colour flows call this). */
    public final void update() {
        updateTextColors();
    }

    public final void setMetadataTextColors(Map<Integer, Integer> map) {
        metadataTextColors = map;
    }


    public MetadataTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Without attributes (the view created in code) mode stays 0 and no colours are computed
        // here, so metadataTextColors stays null until update runs.
        if (attributeSet == null)
            return;
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, MetadataStyleable.STYLEABLE, 0, 0);
        // Index 0 of the styleable holds the mode; the TypedArray is recycled right after the read
        // because it is a shared, pooled object.
        mode = attributes.getInt(0, DEFAULT_MODE);
        attributes.recycle();
        updateTextColors();
    }
}
