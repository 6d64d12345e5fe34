package rx;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * The values of several sources combined into one (as Single.zip): it succeeds once every source
 * has, with the zipper given the values in source order.
 */
public class ZippedSingle<R> extends Single<R> {
    private final Iterable<? extends SingleSource<?>> sources;
    private final Function<? super Object[], ? extends R> zipper;

    public ZippedSingle(Iterable<? extends SingleSource<?>> sources, Function<? super Object[], ? extends R> zipper) {
        this.sources = sources;
        this.zipper = zipper;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(SingleObserver<? super R> observer) {
        Single.zip((Iterable<SingleSource<Object>>) sources, zipper).subscribe(observer);
    }
}
