package app.support;

import com.google.common.util.concurrent.ListenableFuture;

/** A future that runs listeners once it is done. */
public interface ListenableResult<V> extends ListenableFuture<V> {
}
