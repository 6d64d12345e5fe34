package reactive;

import io.reactivex.rxjava3.functions.Function;

/** Maps each value a stream emits to another. */
public interface ValueMapper extends Function {
}
