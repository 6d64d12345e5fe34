package flows

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import org.reactivestreams.Subscriber

/** A Flowable of what source emits to each subscriber, buffered while the subscriber lags. */
class FlowSource<T : Any>(private val source: FlowableOnSubscribe<T>) : Flowable<T>() {
    override fun subscribeActual(subscriber: Subscriber<in T>) {
        Flowable.create(source, BackpressureStrategy.BUFFER).subscribe(subscriber)
    }
}
