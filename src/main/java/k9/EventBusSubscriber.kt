package k9

import app.events.EventSubscriber
import org.greenrobot.eventbus.EventBus

/**
 * A subscriber of the program's event bus (the middle-generation presenters and behaviors):
 * register()/unregister() themselves; EventBusSubscriberUtil and the companion post and register
 * for others.
 */
interface EventBusSubscriber : EventSubscriber.EventSubscriberRegistry {

    object EventBusSubscriberUtil {
        @JvmStatic
        fun register(subscriber: Any) = EventSubscriber.register(subscriber)

        @JvmStatic
        fun unregister(subscriber: Any) = EventSubscriber.unregister(subscriber)

        @JvmStatic
        fun post(event: Any) = EventBus.getDefault().post(event)

        @JvmStatic
        fun postEvent(event: Any) = EventBus.getDefault().post(event)
    }

    companion object {
        @JvmStatic
        fun post(event: Any) = EventBus.getDefault().post(event)
    }
}
