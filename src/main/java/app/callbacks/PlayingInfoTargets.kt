package app.callbacks

import app.playinginfo.PlayingInfoPresenter

/** The view mode and tab the playing-info block shows. */
val PlayingInfoPresenter.state: ViewStateFlags get() = synchronized(viewStateFlagsByTarget) { viewStateFlagsByTarget.getOrPut(this) { ViewStateFlags() } }

/** Shows the playing info again for the stored tab and view mode. */
fun PlayingInfoPresenter.reload(force: Boolean) {
    state.lastTabIndex = state.tabIndex
    emitMetadata(force)
}
