package app.events

import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The events of the given type posted on the default EventBus from the time of subscription, on
 * the main thread. The bus is left when the subscription ends.
 */
fun <T : Any> eventFlow(type: Class<T>): Observable<T> = Observable.create { emitter ->
    val subscriber = EventFlowSubscriber { event ->
        if (type.isInstance(event)) {
            emitter.onNext(type.cast(event)!!)
        }
    }
    EventBus.getDefault().register(subscriber)
    emitter.setCancellable { EventBus.getDefault().unregister(subscriber) }
}

/** Receives every posted event (the bus delivers subtypes of the parameter type). */
class EventFlowSubscriber(private val sink: (Any) -> Unit) {
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        sink(event)
    }
}
