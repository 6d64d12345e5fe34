package dispatch

import org.greenrobot.eventbus.EventBus

/** Posts app events on the default EventBus. */
class EventDispatcher {
    companion object {
        fun post(event: Any) = EventBus.getDefault().post(event)
    }
}
