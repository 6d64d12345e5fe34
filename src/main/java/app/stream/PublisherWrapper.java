package app.stream;

import app.reactive.ReactiveStream;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * A Reactive Streams Publisher seen as a ReactiveStream: each subscriber subscribes to the
 * publisher itself.
 */
public final class PublisherWrapper<T> extends ReactiveStream<T> {
    public final Publisher<? extends T> source;

    public PublisherWrapper(Publisher<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    /** The publisher as a stream: this wrapper. */
    public ReactiveStream<T> asStream() {
        return this;
    }
}
