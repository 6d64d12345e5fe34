/*
 * Screen host that also accepts a SettingItem through attachPresenter.
 */
package app.effects;

import app.settings.items.SettingItem;

import app.ui.base.ScreenHost;

public interface PresenterHost extends ScreenHost {
    void attachPresenter(SettingItem item);
}
