package app.mediabutton;

import app.dispatch2.FabHost;

import app.menu.ScrollableView;

import app.player3.ContextProvider;
import app.playerviews.MediaDisplayView;

import app.ui.base.ScreenHost;

/**
 * View side of the playback controls. It adds setters for position, shuffle state and repeat mode
 * to the inherited roles.
 */
public interface ControlCallbacks extends ScreenHost, MediaDisplayView, ScrollableView, FabHost, ContextProvider {
    public void setPlaybackPosition(int pos);

    void setShuffleEnabled(boolean enabled);

    void setRepeatMode(int mode);
}
