package app.bottomnav3

import app.nav.screens.NowPlayingPage
import com.zhuinden.simplestack.StateChange
import prirelor.gmmp.ui.main.MainPresenter

/**
 * Takes every now playing entry off the main backstack, so the screen under it shows again (its
 * fragment is attached again before this returns, so its views can be used at once). A history of
 * only now playing entries is left as it is.
 */
fun MainPresenter.fullClearNowPlaying() {
    val backstack = state.preferences ?: return
    val history = backstack.getHistory<Any>()
    val remaining = history.filter { it !is NowPlayingPage }
    if (remaining.isNotEmpty() && remaining.size != history.size) {
        backstack.setHistory(remaining, StateChange.BACKWARD)
        state.transitionHelper?.fragmentManager?.executePendingTransactions()
    }
}
