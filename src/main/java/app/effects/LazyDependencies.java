/*
 * Extends Dependencies with six settings holders, each made by CommonUtils.newLazyState around a
 * supplier object. All holders are created in the constructor and kept in final fields, so they
 * stay fixed for the object's lifetime.
 */
package app.effects;

import app.callbacks2.PlayerSettingsSupplier;
import app.callbacks2.UiSettingsSupplier;
import app.player.PreferenceSupplier;
import app.support.CommonUtils;
import app.util6.SynchronizedLazyImpl;
import app.widget.SettingSupplier;
import app.widget.Widget4x1Settings;
import app.widget.Widget4x2Settings;
import app.widget.Widget4x4Settings;

import dsp.Dependencies;

public final class LazyDependencies extends Dependencies {
    public final SynchronizedLazyImpl colorLazy;
    public final SynchronizedLazyImpl fontLazy;
    public final SynchronizedLazyImpl playbackLazy;
    public final SynchronizedLazyImpl sessionLazy;
    public final SynchronizedLazyImpl sizeLazy;
    public final SynchronizedLazyImpl themeLazy;

    public LazyDependencies() {
        CommonUtils.newLazyState(new UiSettingsSupplier(9));
        this.playbackLazy = CommonUtils.newLazyState(new PlayerSettingsSupplier(10));
        this.sessionLazy = CommonUtils.newLazyState(new SettingSupplier(11));
        this.fontLazy = CommonUtils.newLazyState(new PreferenceSupplier(12));
        // colorLazy, sizeLazy and themeLazy wrap the 4x1, 4x2 and 4x4 widget settings
        // respectively.
        this.colorLazy = CommonUtils.newLazyState(new Widget4x1Settings(11));
        this.sizeLazy = CommonUtils.newLazyState(new Widget4x2Settings(6));
        this.themeLazy = CommonUtils.newLazyState(new Widget4x4Settings(6));
    }
}
