package app.events

import org.greenrobot.eventbus.EventBus

/** Posts app events on the default event bus. */
object AppEvents {
    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
