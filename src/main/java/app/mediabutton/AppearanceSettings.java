package app.mediabutton;

import app.nowplaying.NowPlayingBase;
import app.callback3.IntProvider;

/**
 * Priority 0 is returned for every instance.
 */
public final class AppearanceSettings extends NowPlayingBase implements IntProvider {
    @Override
    public final int getPriority() {
        return 0;
    }

    public final int secondaryThemeResId;
    public final int themeResId;
    public boolean enabled;

    @Override
    public final Integer getFirstValue() {
        // No first value is ever given. Callers get null.
        return null;
    }

    @Override
    public final Integer getDefaultValue() {
        // The default value is the primary theme resource id set in the constructor.
        return this.themeResId;
    }

    @Override
    public final Integer getSecondValue() {
        return this.secondaryThemeResId;
    }

    public AppearanceSettings(MediaButtonListFragment editMode) {
        super(editMode);
        this.themeResId = 2132082695;
        this.secondaryThemeResId = 2132082696;
        // Edit mode starts on, so the first menu shows the disable item.
        this.enabled = true;
    }

    @Override
    public final boolean isDefaultEnabled() {
        return false;
    }
}
