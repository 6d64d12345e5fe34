package app.player3

import app.gesture.GestureBinder
import app.ui.base.BasePresenter
import app.viewmodel.BaseAdViewModel

/**
 * Receives each new value of the "tap_double_1" gesture setting: the gestures of [controller] are applied
 * again for that key on [host], with the GestureBinder registered on [presenter]. [kind] is the
 * caller's branch number and is kept only as given.
 */
class DoubleTapGestureHandler(
    val controller: GestureController,
    val presenter: BasePresenter<*>,
    val host: ContextProvider,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val binder = presenter.findHandler(BaseAdViewModel::class, GestureBinder::class)
        controller.applyGesturesFull(presenter.context, host, binder, "tap_double_1", value as Int)
        return Unit
    }
}
