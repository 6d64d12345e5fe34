package app.events

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import prirelor.gmmp.util.Logger

/**
 * Something that receives the program's events: its @Subscribe methods are called by the default
 * greenrobot EventBus while it is registered (Kotlin: register()/unregister(), extension functions
 * of this package; Java: EventSubscriber.DefaultImpls.register(this)). The interface has no
 * members to implement. The companion and the nested objects post events
 * and register subscribers for code that is not a subscriber itself.
 */
interface EventSubscriber {
    companion object {
        /**
         * Registers the subscriber with the default event bus unless it is registered already. An
         * object without @Subscribe methods is not registered (the bus refuses it); that is
         * logged.
         */
        @JvmStatic
        fun register(subscriber: Any) {
            val bus = EventBus.getDefault()
            if (bus.isRegistered(subscriber)) return
            try {
                bus.register(subscriber)
            } catch (e: EventBusException) {
                Logger.warn("EventSubscriber", "Cannot register ${subscriber.javaClass.name}", e)
            }
        }

        @JvmStatic
        fun unregister(subscriber: Any) {
            val bus = EventBus.getDefault()
            if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
        }

        /**
         * Registers the owner now and posts it sticky (the running MusicService, read by
         * getStickyEvent; its onDestroy clears it); unregisters it when its lifecycle is destroyed.
         */
        @JvmStatic
        fun bindLifecycle(owner: Any) {
            register(owner)
            EventBus.getDefault().postSticky(owner)
            if (owner is LifecycleOwner) {
                owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(lifecycleOwner: LifecycleOwner) = unregister(owner)
                })
            }
        }

        @JvmStatic
        fun post(event: Any) = EventBus.getDefault().post(event)

        @JvmStatic
        fun postEvent(event: Any) = EventBus.getDefault().post(event)

        /** Posts the event and keeps it as the last event of its type for later subscribers. */
        @JvmStatic
        fun postSticky(event: Any) = EventBus.getDefault().postSticky(event)

        @JvmStatic
        fun removeStickyEvent(type: Class<*>) {
            EventBus.getDefault().removeStickyEvent(type)
        }

        @JvmStatic
        fun clearSticky(type: Class<*>) {
            EventBus.getDefault().removeStickyEvent(type)
        }
    }

    /**
     * A subscriber that registers itself (register()/unregister() from [EventSubscriber]); its
     * companion registers others and posts, for code that is not a subscriber.
     */
    interface EventSubscriberRegistry : EventSubscriber {
        /** Starts receiving events (a second call does nothing). */
        fun register() = EventSubscriber.register(this)

        /** Stops receiving events. */
        fun unregister() = EventSubscriber.unregister(this)

        companion object {
            @JvmStatic
            fun register(subscriber: Any) = EventSubscriber.register(subscriber)

            @JvmStatic
            fun unregister(subscriber: Any) = EventSubscriber.unregister(subscriber)

            @JvmStatic
            fun post(event: Any) = EventBus.getDefault().post(event)

            @JvmStatic
            fun dispatch(event: Any) = EventBus.getDefault().post(event)

            /** Posts a screen (a navigation entry), which the main screen then opens. */
            @JvmStatic
            fun open(screen: Any) = EventBus.getDefault().post(screen)

            @JvmStatic
            fun postSticky(event: Any) = EventBus.getDefault().postSticky(event)

            @JvmStatic
            fun removeSticky(type: Class<*>) {
                EventBus.getDefault().removeStickyEvent(type)
            }
        }
    }

    /** Registration of a subscriber by itself, for Java subscribers. */
    object DefaultImpls {
        @JvmStatic
        fun register(subscriber: EventSubscriber) = EventSubscriber.register(subscriber)

        @JvmStatic
        fun unregister(subscriber: EventSubscriber) = EventSubscriber.unregister(subscriber)
    }

    /** Registration for Java subscribers. */
    object Defaults {
        @JvmStatic
        fun subscribe(subscriber: Any) = EventSubscriber.register(subscriber)

        @JvmStatic
        fun unsubscribe(subscriber: Any) = EventSubscriber.unregister(subscriber)
    }

    /** Posting for Java callers. */
    object Helper {
        @JvmStatic
        fun post(event: Any) = EventBus.getDefault().post(event)
    }

    /** Posting for Java callers. */
    object Publisher {
        @JvmStatic
        fun post(event: Any) = EventBus.getDefault().post(event)
    }
}

/** Starts receiving events (a second call does nothing). */
fun EventSubscriber.register() = EventSubscriber.register(this)

/** Stops receiving events. */
fun EventSubscriber.unregister() = EventSubscriber.unregister(this)
