package app.cache

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/** A store of cached files by key (the part of a disk cache the renderers implement). */
interface ResourceLoader {
    /** The file stored for [key], or null when there is none. */
    fun getFile(key: Key): File?

    /** Stores what [writer] writes under [key]. */
    fun put(key: Key, writer: DiskCache.Writer)
}
