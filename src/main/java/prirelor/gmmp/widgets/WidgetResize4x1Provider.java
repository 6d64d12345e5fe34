/*
 * A resizable 4x1 widget provider that differs from its parent only in the layout it picks for
 * each background type.
 */
package prirelor.gmmp.widgets;

import app.widget.WidgetConfig;
import prirelor.gmmp.R;

public final class WidgetResize4x1Provider
        extends Widget4x1Provider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final int getLayoutId(WidgetConfig config) {
        // Background types 2 and 3 use widget_resize_4x1_layout; every other type uses the _art
        // variant.
        return (config.getBackgroundType() == 2 ||
                config.getBackgroundType() == 3) ?
                R.layout.widget_resize_4x1_layout : R.layout.widget_resize_4x1_layout_art;
    }

}
