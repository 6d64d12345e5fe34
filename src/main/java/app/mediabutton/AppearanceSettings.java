/*
 * Holds the screen's enter and exit transition resources and a mutable enabled flag, and exposes
 * the transitions through IntProvider getters.
 */
package app.mediabutton;

import app.nowplaying.NowPlayingBase;
import app.callback3.IntProvider;
import prirelor.gmmp.R;

public final class AppearanceSettings extends NowPlayingBase implements IntProvider {
    @Override
    public final int getPriority() {
        return 0;
    }

    public final int exitTransitionRes;
    public final int enterTransitionRes;
    /**
     * Starts true; OptionsMenuHandler flips it from its enable and disable menu items.
     */
    public boolean enabled;

    @Override
    public final Integer getFirstValue() {
        // There is no first value, so callers get null.
        return null;
    }

    @Override
    public final Integer getDefaultValue() {
        // The screen's transitions (BasePresenter.buildSnapshot): the default enter transition.
        return this.enterTransitionRes;
    }

    @Override
    public final Integer getSecondValue() {
        return this.exitTransitionRes;
    }

    public AppearanceSettings(MediaButtonListFragment editMode) {
        super(editMode);
        this.enterTransitionRes = R.transition.screen_enter;
        this.exitTransitionRes = R.transition.screen_exit;
        this.enabled = true;
    }

    @Override
    public final boolean isRunning() {
        // Always reports that it is not running.
        return false;
    }
}
