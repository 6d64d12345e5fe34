/*
 * Declares a check that accepts or rejects a resource under load options.
 */
package filter;

import com.bumptech.glide.load.Options;

public interface Filter<R> {
    boolean test(Object resource, Options options);
}
