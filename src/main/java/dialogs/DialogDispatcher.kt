package dialogs

import org.greenrobot.eventbus.EventBus

/** Hands a dialog request to the screen that shows dialogs (the EventBus subscriber). */
object DialogDispatcher {
    @JvmStatic
    fun post(event: Any) = EventBus.getDefault().post(event)
}
