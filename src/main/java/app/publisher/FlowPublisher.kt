package app.publisher

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

/**
 * A Flow as a Reactive Streams Publisher: each subscriber gets its own collection of [flow], run
 * on [context] from its first request on, and is sent only as many items as it asked for.
 */
class FlowPublisher<T : Any>(private val context: CoroutineContext, private val flow: Flow<T>) : Publisher<T> {

    override fun subscribe(subscriber: Subscriber<in T>?) {
        if (subscriber == null) throw NullPointerException("Subscriber cannot be null")
        val job = Job(context[Job])
        subscriber.onSubscribe(FlowSubscription(flow, subscriber, CoroutineScope(context + job), job))
    }

    private class FlowSubscription<T : Any>(
        private val flow: Flow<T>,
        private val subscriber: Subscriber<in T>,
        private val scope: CoroutineScope,
        private val job: Job,
    ) : Subscription {
        private val requested = AtomicLong()
        private val started = AtomicBoolean()
        private val demand = Channel<Unit>(Channel.CONFLATED)

        override fun request(n: Long) {
            if (n <= 0) {
                // A request of zero or less is a protocol error: the subscription ends with it.
                cancel()
                subscriber.onError(IllegalArgumentException("Non-positive request: $n"))
                return
            }
            while (true) {
                val current = requested.get()
                val next = if (current + n < 0) Long.MAX_VALUE else current + n
                if (requested.compareAndSet(current, next)) break
            }
            if (started.compareAndSet(false, true)) start() else demand.trySend(Unit)
        }

        private fun start() {
            scope.launch {
                try {
                    flow.collect { value ->
                        // Waits while the subscriber has asked for nothing more.
                        while (requested.get() == 0L) demand.receive()
                        ensureActive()
                        if (requested.get() != Long.MAX_VALUE) requested.decrementAndGet()
                        subscriber.onNext(value)
                    }
                    ensureActive()
                    subscriber.onComplete()
                } catch (e: CancellationException) {
                    // Cancelled by the subscriber: nothing more is sent.
                } catch (e: Throwable) {
                    subscriber.onError(e)
                }
            }
        }

        override fun cancel() {
            job.cancel()
        }
    }
}
