/*
 * Provides one shared filter that rejects every resource, plus a factory that returns that
 * instance instead of building a new one.
 */
package filter;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/* A filter that never accepts anything. */
public final class RejectAllFilter<R> implements Filter<R> {
    /**
     * The filter keeps no state, so this one instance serves every caller.
     */
    public static final RejectAllFilter<?> REJECT_ALL = new RejectAllFilter<>();
    public static final RejectAllFactory FACTORY = new RejectAllFactory<>();

    public static final class RejectAllFactory<R> implements FilterFactory<R> {
        @Override // filter.FilterFactory
        public final Filter create(MultiModelLoaderFactory source) {
            // Every call returns the same shared instance, whatever source is given.
            return RejectAllFilter.REJECT_ALL;
        }
    }

    @Override // filter.Filter
    public final boolean test(Object resource, Options options) {
        return false;
    }
}
