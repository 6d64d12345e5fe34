package app.nowplaying;

import app.ui.base.ScreenHost;

import app.player3.MediaView2;

import app.menu.ScrollableView;

import app.gesture.GestureHost;

import app.player3.ContextProvider;

import app.dispatch2.FabHost;

import app.ads.view.AdView2;

/**
 * Contract for the playback screen: the listed host roles plus list, range, progress, loading and
 * error callbacks.
 */
public interface PlaybackView extends ScreenHost, MediaView2, ScrollableView, GestureHost, ContextProvider, FabHost, AdView2 {
    void hideLoading();

    void refreshList();

    void scrollTo(int position);

    void setItemEnabled(int index, boolean enabled);

    void setRange(int i, int i2);

    void showError(int resId);

    void updateProgress(int position, int maxPosition);

    /** Both the fab host (EventHost) and the media views (EventSource) give a scope: the view's destroy trigger wins. */
    @Override
    default io.reactivex.rxjava3.core.CompletableSource requestScope() {
        return MediaView2.super.requestScope();
    }
}
