/*
 * Setting row with only the inherited enabled flag and a localized title, read once at
 * construction.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class HeaderItem extends SettingItem {
    public final String title;

    public HeaderItem(boolean enabled) {
        super(enabled);
        this.title = ResourceUtils.getString(R.string.effect_title_pitch_correction);
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
