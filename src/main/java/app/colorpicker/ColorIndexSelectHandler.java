/*
 * Handles a pick from a list dialog that assigns an action to one widget control slot. invoke
 * takes the picked position and looks up the numeric string at that position in the
 * widget_event_button_values array. It stores the parsed value in the config's control-event list
 * at itemIndex, replacing the old entry, so that list must already hold that index. It also builds
 * a WidgetButtonInfo for the preview. The presenter's state changes even when its view is null;
 * only the preview update is skipped.
 */
package app.colorpicker;

import core.AppContext;
import app.dispatch3.MediaHelpers;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import app.widget.WidgetButtonInfo;

import android.content.res.Resources;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.widget.WidgetConfigPresenter;

public final class ColorIndexSelectHandler implements Function3<Object, Object, Object, Object> {
    public final WidgetConfigPresenter widget;
    public final int colorIndex;
    public final int itemIndex;

    public ColorIndexSelectHandler(WidgetConfigPresenter widgetConfigPresenter, int colorIndex, int itemIndex) {
        this.widget = widgetConfigPresenter;
        this.colorIndex = colorIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        MaterialDialog materialDialog = (MaterialDialog) obj;
        int intValue = (Integer) obj2;
        CharSequence charSequence = (CharSequence) obj3;
        WidgetConfigPresenter widgetConfigPresenter = this.widget;
        widgetConfigPresenter.getClass();
        Resources resources = AppContext.resources;
        String[] strArr;
        // With no resources, or when the lookup returns null, an empty array is used, so any
        // position then throws ArrayIndexOutOfBoundsException at the parse below.
        if (resources == null || (strArr = resources.getStringArray(R.array.widget_event_button_values)) == null) {
            strArr = new String[0];
        }
        int parseInt = Integer.parseInt(strArr[intValue]);
        ColorState state = widgetConfigPresenter.getState();
        int color = -1;
        if (state.config.getInvertColors()) {
            color = -16777216;
        }
        WidgetButtonInfo widgetButtonInfo;
        // The values -2 and -1 go through unchanged as the icon argument, with last arguments 8
        // and 4. Any other value, for example 5, gets its icon from MediaHelpers.getCommandIcon(5)
        // and last argument 0.
        if (parseInt == -2) {
            widgetButtonInfo = new WidgetButtonInfo(this.colorIndex, parseInt, parseInt, color, 8);
        } else if (parseInt != -1) {
            widgetButtonInfo = new WidgetButtonInfo(this.colorIndex, MediaHelpers.getCommandIcon(parseInt), parseInt, color, 0);
        } else {
            widgetButtonInfo = new WidgetButtonInfo(this.colorIndex, parseInt, parseInt, color, 4);
        }
        state.config.getControlEvents().set(this.itemIndex, Integer.valueOf(parseInt));
        ColorPickerView colorPickerView = widgetConfigPresenter.view;
        if (colorPickerView != null) {
            colorPickerView.applyColorValue(widgetButtonInfo);
        }
        return Unit.INSTANCE;
    }
}
