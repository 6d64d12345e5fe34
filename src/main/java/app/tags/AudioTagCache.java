package app.tags;

import app.helpers.LogTagged;

import app.media.AppUtils;

import java.io.File;

import kotlin.Pair;

import app.cache.TrackMap;

/**
 * Caching creator of AudioTags
 */
public final class AudioTagCache implements LogTagged {

    @SuppressWarnings("rawtypes")
    public static final TrackMap CACHE;
    public static AudioTagFactory factory;

    /** The same cache, under the name some callers read it by. */
    @SuppressWarnings("rawtypes")
    public static final TrackMap cache;

    /** The same as getTag. */
    public static AudioTag get(String fileName) {
        return getTag(fileName);
    }

    static {
        CACHE = new TrackMap<String, Pair<AudioTag, Long>>(1000);
        factory = new AppUtils();
        cache = CACHE;
    }

    /**
     * Gets an AudioTag from the cache or creates it.
     *
     * <p>Compares the cached last modified time with the file's and drops the
     * cached entry when they differ. Only valid tags with valid data are cached.</p>
     */
    public static AudioTag getTag(String fileName) {
        // Lookup, creation and insertion run under one lock, so concurrent callers never create
        // duplicate entries.
        synchronized (CACHE) {
            AudioTag tag = null;
            Pair<AudioTag, Long> pair = (Pair<AudioTag, Long>) CACHE.get(fileName);

            if (pair != null) {
                tag = pair.getFirst();
                long lastModCache = pair.getSecond();
                long lastModFile = new File(fileName).lastModified();
                // Any difference evicts the entry, newer or older. A deleted file reports 0, so
                // its entry is evicted too.
                if (lastModCache != lastModFile) {
                    CACHE.remove(fileName);
                    tag = null;
                }
            }

            if (tag == null) {
                tag = factory.createTag(fileName);
                // Invalid tags are still returned but not cached, so they are created again on
                // every call.
                if ((tag.isValid()) && (tag.hasValidData())) {
                    CACHE.put(fileName, new Pair<>(tag, new File(fileName).lastModified()));
                }
            }
            return tag;
        }
    }

    @Override // app.helpers.LogTagged
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }
}
