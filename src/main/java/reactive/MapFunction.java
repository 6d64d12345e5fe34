package reactive;

/**
 * A mapping step of a stream: turns each value into another (an rx Function that throws nothing
 * checked).
 */
public interface MapFunction<T, R> extends io.reactivex.rxjava3.functions.Function<T, R> {
    @Override
    R apply(T value);
}
