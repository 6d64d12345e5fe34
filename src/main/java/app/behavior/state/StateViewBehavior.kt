package app.behavior.state

import app.player.ui.QueueState
import app.ui.base.ScreenHost
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Follows the display key of the queue's metadata lines (QueueState.keyState): while the screen is
 * started, each change of the key shows the rows again with that key's lines.
 */
class StateViewBehavior(private val view: ScreenHost, private val state: QueueState) : StateBehavior() {
    private var keys: Disposable? = null

    override fun onStart() {
        keys?.dispose()
        keys = state.keyState.currentValueState()
            .distinctUntilChanged()
            .skip(1)
            .subscribe { view.refreshContent() }
    }

    override fun onStopOwner(owner: androidx.lifecycle.LifecycleOwner) {
        keys?.dispose()
        keys = null
    }
}
