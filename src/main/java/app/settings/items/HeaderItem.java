package app.settings.items;

import app.actions.ResourceUtils;

/**
 * Category header row whose title is read once at construction.
 */
public final class HeaderItem extends SettingItem {
    public final String title;

    public HeaderItem(boolean enabled) {
        super(enabled);
        this.title = ResourceUtils.getString(R.string.pref_header_category);
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
