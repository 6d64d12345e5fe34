/*
 * Setting row holding two RangeItem sliders: the low one steps by 5 from offset 0, and the high
 * one steps by 10 from offset 200.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class DualRangeItem extends SettingItem {
    public final WideRangeItem highRange;
    public final LinearRangeItem lowRange;
    public final String title;

    public DualRangeItem(int lowValue, int highValue, boolean enabled) {
        super(enabled);
        this.title = ResourceUtils.getString(R.string.effect_title_limiter);
        // Each constructor value is stored in the RangeItem field named minimum.
        this.lowRange = new LinearRangeItem(lowValue, 0, 100, 5);
        this.highRange = new WideRangeItem(highValue, 200, 1000, 10);
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
