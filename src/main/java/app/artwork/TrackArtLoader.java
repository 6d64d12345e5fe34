/*
 * Glide model loader that turns a TrackArtModel into an InputStream source for track art. If
 * model.remote is set, ArtDataFetcher fetches bytes from the tag cache using the path as its key;
 * otherwise the path is opened as a URI or file through the content resolver. Glide caches both
 * results under model.key. The nested factory hands its context to every loader it builds.
 */
package app.artwork;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import android.content.Context;
import android.net.Uri;

import art.TrackArtModel;

import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.InputStream;

public final class TrackArtLoader implements ModelLoader<TrackArtModel, InputStream> {
    public final Context context;

    public TrackArtLoader(Context context) {
        this.context = context;
    }

    @Override
    public final boolean handles(TrackArtModel model) {
        // Returns true for any model, so no other loader for this model type is ever tried first.
        return true;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(TrackArtModel model, int width, int height, Options options) {
        boolean remote = model.remote;
        String key = model.key;
        String path = model.path;

        if (remote) {
            // Here the path is a tag-cache key, not a location on disk; the cache identity is
            // model.key.
            return new LoadData<>(new ObjectKey(key), new ArtDataFetcher(path));
        } else {
            Uri imageUri = Uri.parse(path);

            // Paths without a scheme, such as /music/cover.png, become file URIs; content or file
            // strings are used as parsed.
            if (imageUri.getScheme() == null) {
                imageUri = Uri.fromFile(new File(path));
            }

            return new LoadData<>(new ObjectKey(key), new StreamLocalUriFetcher(context.getContentResolver(), imageUri));
        }
    }

    public static final class TrackArtLoaderFactory implements ModelLoaderFactory<TrackArtModel, InputStream> {
        public final Context context;

        public TrackArtLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public final ModelLoader<TrackArtModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The multi-factory argument is unused; a new loader is created per call with the
            // stored context.
            return new TrackArtLoader(context);
        }

        @Override
        public final void teardown() {
        }
    }
}
