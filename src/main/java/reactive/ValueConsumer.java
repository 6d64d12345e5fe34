package reactive;

import io.reactivex.rxjava3.functions.Consumer;

/** Takes each value a stream emits. */
public interface ValueConsumer extends Consumer {
}
