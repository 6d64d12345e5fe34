/*
 * Glide Transformation that hands every resource back unchanged, shared through one static
 * instance. It writes nothing into the disk cache key.
 */
package app.compat2;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

import java.security.MessageDigest;

public final class PassthroughTransformation<T> implements Transformation<T> {

    public static final PassthroughTransformation instance = new PassthroughTransformation<>();

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
    }

    @Override
    public final Resource<T> transform(Context
                                      context, Resource<T> resource,
                                  int width, int height) {
        // Returning the input itself allocates no new resource, and the requested width and height
        // are ignored.
        return resource;
    }
}
