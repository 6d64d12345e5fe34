/*
 * Declares a factory that builds a Filter from a Glide multi-model loader factory.
 */
package filter;

import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public interface FilterFactory<R> {
    Filter create(MultiModelLoaderFactory source);
}
