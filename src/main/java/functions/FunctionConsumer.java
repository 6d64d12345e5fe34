package functions;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;

/** A Kotlin callback as an rx consumer (its result is dropped). */
public final class FunctionConsumer implements Consumer<Object> {
    private final Function1 callback;

    public FunctionConsumer(Function1 callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object value) {
        callback.invoke(value);
    }
}
