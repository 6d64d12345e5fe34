/*
 * Holds the mutable state of one library scan: counters, the folder in progress, album lookups and
 * caches, files to skip, and placeholder tracks. Its fields are public @JvmField, so Java callers
 * read and write them directly with no accessor. The scanner callbacks update it in place:
 * DatabaseCallback adds cue segment files to skipList, and ViewActionFunction adds to cleanCount.
 * equals, hashCode and toString cover all fourteen fields by content.
 */
package app.scanner

import app.library.link.TrackSource
import data.model.Album
import data.model.Track2
import java.io.File

/**
 * Counters and caches carried through one library scan.
 */
class ScannerJobData {
     @JvmField var scanCount: Int = 0
     /**
      * Increased by ViewActionFunction kind 0 by the number of .mp4 and .3gp rows counted when
      * those formats are switched off.
      */
     @JvmField var cleanCount: Int = 0
     @JvmField var recursionCount: Int = 0
     @JvmField var currentFolder: File? = null
     @JvmField val albumInfo: HashMap<String, Album> = HashMap()
     /**
      * Insertion-ordered; adding a file that is already present leaves the set unchanged.
      * DatabaseCallback kind 0 adds each cue segment file here as it deletes that segment's track
      * rows.
      */
     @JvmField val skipList: MutableSet<File> = LinkedHashSet()
     @JvmField val ingestCache: HashMap<Album, List<TrackSource>> = HashMap()
     @JvmField val cacheAlbumInfo: HashMap<String, Album> = HashMap()
     @JvmField var lastScanned: String = ""
     @JvmField var skipToLastScanned: String = ""
     @JvmField val placeholders: MutableList<Track2> = ArrayList()
     /**
      * A LinkedHashMap, so iteration and toString follow insertion order.
      */
     @JvmField val lastUpdatedMap: MutableMap<String, Long> = LinkedHashMap()
     /**
      * Starts true for a new scan.
      */
     @JvmField var firstIngest: Boolean = true
     @JvmField val existingAlbums: MutableSet<String> = LinkedHashSet()

    /**
     * Compares collections by content, so two newly built instances are equal, and two scans with
     * the same counters and cache contents compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ScannerJobData) {
            return this.scanCount == other.scanCount &&
                    this.cleanCount == other.cleanCount &&
                    this.recursionCount == other.recursionCount &&
                    this.currentFolder == other.currentFolder &&
                    this.albumInfo == other.albumInfo &&
                    this.skipList == other.skipList &&
                    this.ingestCache == other.ingestCache &&
                    this.cacheAlbumInfo == other.cacheAlbumInfo &&
                    this.lastScanned == other.lastScanned &&
                    this.skipToLastScanned == other.skipToLastScanned &&
                    this.placeholders == other.placeholders &&
                    this.lastUpdatedMap == other.lastUpdatedMap &&
                    this.firstIngest == other.firstIngest &&
                    this.existingAlbums == other.existingAlbums
        }
        return false
    }

    /**
     * Combines the fields in the same order equals checks them; any change to a counter or
     * collection also changes the hash, so a hash taken earlier stops matching.
     */
    override fun hashCode(): Int {
        var result = scanCount
        result = 31 * result + cleanCount
        result = 31 * result + recursionCount
        result = 31 * result + (currentFolder?.hashCode() ?: 0)
        result = 31 * result + albumInfo.hashCode()
        result = 31 * result + skipList.hashCode()
        result = 31 * result + ingestCache.hashCode()
        result = 31 * result + cacheAlbumInfo.hashCode()
        result = 31 * result + lastScanned.hashCode()
        result = 31 * result + skipToLastScanned.hashCode()
        result = 31 * result + placeholders.hashCode()
        result = 31 * result + lastUpdatedMap.hashCode()
        // Uses the values that java.lang.Boolean.hashCode gives for true and false.
        result = 31 * result + if (firstIngest) 1231 else 1237
        result = 31 * result + existingAlbums.hashCode()
        return result
    }

    /**
     * Prints every map, set and list in full, so the string grows with the size of the scan
     * caches.
     */
    override fun toString(): String {
        return "ScannerJobData(" +
                "scanCount=${this.scanCount}, " +
                "cleanCount=${this.cleanCount}, " +
                "recursionCount=${this.recursionCount}, " +
                "currentFolder=${this.currentFolder}, " +
                "albumInfo=${this.albumInfo}, " +
                "skipList=${this.skipList}, " +
                "ingestCache=${this.ingestCache}, " +
                "cacheAlbumInfo=${this.cacheAlbumInfo}, " +
                "lastScanned=${this.lastScanned}, " +
                "skipToLastScanned=${this.skipToLastScanned}, " +
                "placeholders=${this.placeholders}, " +
                "lastUpdatedMap=${this.lastUpdatedMap}, " +
                "firstIngest=${this.firstIngest}, " +
                "existingAlbums=${this.existingAlbums})"
    }
}
