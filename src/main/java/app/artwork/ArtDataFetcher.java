/*
 * Glide calls loadData to get the stream and cleanup once it is done with it. The bytes from the
 * first successful lookup are kept in cachedArt until cleanup, so a repeated loadData on the same
 * fetcher skips the cache lookup.
 */
package app.artwork;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.DataSource;

import app.tags.AudioTagCache;

/**
 * Serves the raw art bytes that AudioTagCache.factory returns for the art key, as an in-memory
 * stream.
 */
public final class ArtDataFetcher implements DataFetcher<InputStream> {
    /**
     * Null means either not fetched yet, lookup found nothing, or already cleaned up.
     */
    public byte[] cachedArt;
    public ByteArrayInputStream artStream;
    public final String artKey;

    public ArtDataFetcher(String artKey) {
        this.artKey = artKey;
    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        byte[] cachedArt = this.cachedArt;

        // A null lookup result is stored as null, so the next loadData tries the lookup again.
        if (cachedArt == null) {
            cachedArt = AudioTagCache.factory.getRawArt(artKey);
            this.cachedArt = cachedArt;
        }

        if (cachedArt != null) {
            this.artStream = new ByteArrayInputStream(cachedArt);
            callback.onDataReady(artStream);
        } else {
            // Missing art is reported as a failure rather than an empty stream, so Glide takes its
            // failure path for this request.
            callback.onLoadFailed(new FileNotFoundException());
        }
    }

    @Override
    public final void cleanup() {
        if (artStream != null) {
            try {
                artStream.close();
            } catch (IOException ignore) {
            }
        }

        // Clearing the array forces a fresh lookup if the fetcher is used again.
        cachedArt = null;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataSource getDataSource() {
        // The bytes come from an in-process cache lookup, so Glide is told they are local data.
        return DataSource.LOCAL;
    }
}
