/*
 * Setting row carrying only the inherited enabled flag and a title looked up once from string
 * resources.
 */
package app.settings.items;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class TitleOnlyToggleItem extends SettingItem {
    public final String title;

    public TitleOnlyToggleItem(boolean enabled) {
        super(enabled);
        this.title = ResourceUtils.getString(R.string.effect_title_force_mono);
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
