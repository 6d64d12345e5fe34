/*
 * Base for setting rows that carry a fixed enabled flag and a title.
 */
package app.settings.items;


public abstract class SettingItem {
    public final boolean enabled;

    public SettingItem(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract String getTitle();
}
