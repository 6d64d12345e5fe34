/*
 * Applies a background-type choice from a list dialog to the widget configuration and its preview.
 * invoke saves the old type and stores the picked one, then sets background color, alpha and
 * layout from both types together. Types 0 and 1 swap three specific layouts for counterparts.
 * Other types restore initialLayoutId when one of those counterparts is active. After that, type 2
 * opens a color picker and type 3 takes the theme's accent color. A layout change goes through
 * refreshPreview; otherwise the view gets the new color and cover art directly.
 */
package app.colorpicker;

import app.cast2.ReceiverFunction;
import kotlin.jvm.functions.Function3;
import app.palette.model.ThemeManager;
import kotlin.Unit;
import app.widget.WidgetConfig;

import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.widget.WidgetConfigPresenter;

public final class ColorSelectHandler implements Function3<Object, Object, Object, Object> {
    public final ColorState state;
    public final ColorPickerView view;
    public final WidgetConfigPresenter widget;

    public ColorSelectHandler(ColorState colorState, ColorPickerView colorPickerView, WidgetConfigPresenter widgetConfigPresenter) {
        this.state = colorState;
        this.view = colorPickerView;
        this.widget = widgetConfigPresenter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        MaterialDialog materialDialog = (MaterialDialog) obj;
        int intValue = (Integer) obj2;
        CharSequence charSequence = (CharSequence) obj3;
        ColorState colorState = this.state;
        // The old type is read before it is overwritten because the alpha and reset logic below
        // depends on whether the widget was previously in type 2 or 3.
        int backgroundType = colorState.config.getBackgroundType();
        colorState.config.setBackgroundType(intValue);
        ColorPickerView colorPickerView = this.view;
        WidgetConfigPresenter widgetConfigPresenter = this.widget;
        // For any type other than 0 or 1, the background is reset to black at the state's alpha
        // only when coming from a type other than 2 or 3. Moving from 2 to 3, for instance, leaves
        // this block untouched.
        if (intValue != 0 && intValue != 1) {
            if (backgroundType != 2 && backgroundType != 3) {
                colorState.config.setBackgroundColor(Color.argb(colorState.alpha(), 0, 0, 0));
                int viewId = colorState.layoutId;
                // Only the three counterpart layouts produced by the 0/1 branch are restored;
                // every other layout keeps its id and just gets the color with no cover art.
                if (viewId != R.layout.widget_4x1_constraint && viewId != R.layout.widget_4x2_layout && viewId != R.layout.widget_resize_4x1_layout_art) {
                    colorPickerView.setColor(colorState.config.getBackgroundColor());
                    colorPickerView.setCoverArt(null, colorState.album, colorState.config.getBackgroundType(), colorState.isLight());
                } else {
                    // Go back to the layout chosen before the swap
                    colorState.layoutId = colorState.initialLayoutId;
                    widgetConfigPresenter.refreshPreview();
                }
            }
        } else {
            WidgetConfig config;
            int alpha;
            // Leaving type 2 or 3 forces alpha 127 on both the view and the background color;
            // otherwise the state's own alpha is kept.
            if (backgroundType != 2 && backgroundType != 3) {
                config = colorState.config;
                alpha = colorState.alpha();
            } else {
                boolean isInvertColors = colorState.config.getInvertColors();
                alpha = 127;
                colorPickerView.setAlpha(127, isInvertColors);
                config = colorState.config;
            }
            config.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            // Some layouts are swapped for a counterpart layout
            int viewId = colorState.layoutId;
            // Example: old type 2, new type 0, layout widget_resize_4x1_layout. Alpha becomes 127,
            // the background becomes argb(127,0,0,0), layoutId becomes
            // widget_resize_4x1_layout_art, and the preview is rebuilt instead of calling
            // setCoverArt.
            if (viewId == R.layout.widget_4x1_constraint_img) {
                colorState.layoutId = R.layout.widget_4x1_constraint;
                widgetConfigPresenter.refreshPreview();
            } else if (viewId == R.layout.widget_resize_4x1_layout) {
                colorState.layoutId = R.layout.widget_resize_4x1_layout_art;
                widgetConfigPresenter.refreshPreview();
            } else if (viewId != R.layout.widget_4x2_layout_img) {
                colorPickerView.setColor(colorState.config.getBackgroundColor());
                colorPickerView.setCoverArt(colorState.coverArt, colorState.album, colorState.config.getBackgroundType(), colorState.isLight());
            } else {
                colorState.layoutId = R.layout.widget_4x2_layout;
                widgetConfigPresenter.refreshPreview();
            }
        }
        // Type 3 overwrites the black background set above with the accent's red, green and blue
        // at the state's alpha. The accent is read from the ThemeManager instance for the
        // presenter's context.
        if (intValue != 2) {
            if (intValue == 3) {
                WidgetConfig config = colorState.config;
                int accentColor = ThemeManager.ThemeManagerFactory.getInstance(widgetConfigPresenter.context).colorTheme.mainAccentColor;
                config.setBackgroundColor(Color.argb(colorState.alpha(), Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));
                colorPickerView.setColor(colorState.config.getBackgroundColor());
            }
        } else {
            // The picker is seeded with the current background color and gets a ReceiverFunction
            // built from the presenter and 1.
            colorPickerView.startColorPicker(colorState.config.getBackgroundColor(), new ReceiverFunction(widgetConfigPresenter, 1));
        }
        return Unit.INSTANCE;
    }
}
