/*
 * Adds or removes the GestureBinder only when its state differs from the requested one. Enabling
 * with a binder already registered does nothing, and so does disabling with none registered. This
 * keeps at most one binder registered under BaseAdViewModel and GestureBinder.
 */
package app.nowplaying

import app.gesture.GestureBinder
import app.functions.Callback
import app.viewmodel.BaseAdViewModel

class EnabledToggleLambda(
    @JvmField val host: NowPlayingPresenter,
    @JvmField val mode: Int,
) : Callback {
    override fun invoke(argument: Any) {
        // Mode 0 toggles the gesture binder; any other mode refreshes the linked state.
        if (mode != 0) {
            // The cast only checks the type and throws ClassCastException for a non-Int; the value
            // itself is never used.
            argument as Int
            host.updateLinkedState()
            return
        }
        val enabled = argument as Boolean
        val presenter = host
        // Without a view there is nothing to attach gestures to, so both enabling and disabling do
        // nothing.
        val iconView = presenter.view ?: return
        val binder = presenter.findHandler(
            BaseAdViewModel::class,
            GestureBinder::class
        )
        // Gestures are cleared on the recognizer before the handler is unregistered.
        if (!enabled && binder != null) {
            binder.recognizer.clearGestures()
            presenter.removeHandlers(BaseAdViewModel::class, GestureBinder::class)
            return
        }
        if (enabled && binder == null) {
            val viewModel = presenter.viewModel
            val newBinder = GestureBinder(presenter.context, iconView, viewModel)
            presenter.registerItem(BaseAdViewModel::class, newBinder)
            newBinder.registerActions()
        }
    }
}
