/*
 * Supplies a fixed title and a subtitle to theme-mode views. The subtitle is read from the
 * remove-ads string resource once, at construction.
 */
package misc;

import app.actions.ResourceUtils;

import app.info.view.ThemeMode;
import prirelor.gmmp.R;

public final class AppInfo extends ThemeMode {

    public final String title;

    public final String subtitle;

    public AppInfo() {
        this.title = "Acme Tunes";
        this.subtitle = ResourceUtils.getString(R.string.remove_ads);
    }

    @Override
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }
}
