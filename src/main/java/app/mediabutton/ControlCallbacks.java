package app.mediabutton;

import app.dispatch2.FabHost;

import app.menu.ScrollableView;

import app.player3.ContextProvider;
import app.playerviews.MediaDisplayView;

import app.ui.base.ScreenHost;

import io.reactivex.rxjava3.core.CompletableSource;

/**
 * View side of the playback controls. It adds setters for the metadata height, the edit-mode FAB
 * layout (setShuffleEnabled) and the play/pause button height to the inherited roles.
 */
public interface ControlCallbacks extends ScreenHost, MediaDisplayView, ScrollableView, FabHost, ContextProvider {
    public void setMetadataMinimumHeight(int height);

    void setShuffleEnabled(boolean enabled);

    void setPlayPauseButtonHeight(int height);

    /** Subscriptions bound to the view end with the view (MediaButtonView's scope, not FabHost's). */
    @Override
    default CompletableSource requestScope() {
        return MediaDisplayView.super.requestScope();
    }
}
