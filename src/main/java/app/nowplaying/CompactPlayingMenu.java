/*
 * Narrows the cast now-playing screen to a compact variant with a fixed title resource, no
 * subtitle, navigation mode 0 and a layout mode fixed once at construction.
 */
package app.nowplaying;

import android.content.Context;
import android.graphics.drawable.Drawable;

import core.AppContext;

public final class CompactPlayingMenu extends CastNowPlayingScreen {
    public boolean hasPendingUpdate;
    public boolean isLoaded;
    public final int styleRes;
    public final Drawable leftIcon;
    public final int layoutType;
    public final Drawable rightIcon;

    public CompactPlayingMenu(ToolbarIconFragment toolbarIconFragment) {
        super(toolbarIconFragment);
        this.styleRes = 2132082696;
        Context context = AppContext.context;
        // Both icons stay null when AppContext.context has not been set, so consumers must accept
        // a null drawable.
        this.leftIcon = context != null ? context.getDrawable(2131231007) : null;
        Context context2 = AppContext.context;
        this.rightIcon = context2 != null ? context2.getDrawable(2131231002) : null;
        int i = super.getLayoutMode();
        NowPlayingLayout nowPlayingLayout = NowPlayingLayout.LAYOUT_1;
        // A parent layout mode of 1 is replaced by LAYOUT_2's value; any other mode is read again
        // from the parent and kept as is.
        this.layoutType = i == 1 ? NowPlayingLayout.LAYOUT_2.value : super.getLayoutMode();
    }

    @Override
    public final Integer getSubtitleRes() {
        return null;
    }

    @Override
    public final Integer getTitleRes() {
        return Integer.valueOf(this.styleRes);
    }

    @Override
    public final int getNavigationMode() {
        return 0;
    }

    @Override
    public final int getLayoutMode() {
        return this.layoutType;
    }
}
