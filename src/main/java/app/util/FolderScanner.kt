package app.util

import settings.AppPreferences
import app.helpers.LogTagged
import app.storage.MediaPaths
import java.io.File
import java.util.Arrays

class FolderScanner : LogTagged {
    /**
     * Preferences are read once at construction, so later changes are not seen by this instance.
     */
    val ignoredFolders: List<File> = (AppPreferences.preferences.getStringSet(
        "scanner_ignoreFolders", emptySet()) ?: emptySet()).
    map { File(it) }
    /**
     * Current nesting of findNextFile, shared by all calls on this instance.
     */
    var scanDepth: Int = 0
    /**
     * Defaults to MediaPaths.musicDirectories(); a null result gives an empty list.
     */
    val scanFolders: List<File> = (AppPreferences.preferences.getStringSet(
        "scanner_scanFolders", MediaPaths.musicDirectories() as Set<String>) ?: emptySet()).
    map { File(it) }

    fun findNextFile(parent: File, file: File?, forward: Boolean): File? {
        var entry = parent
        val children = entry.listFiles(MediaTypeFilter(false, false, true, false))
        // An unreadable or non-directory parent yields null.
        if (children == null) return null

        // Forward uses the sort comparator and backward the directories-first comparator.
        Arrays.sort(children, if (forward) FileComparators.getSortComparator() else FileComparators.getDirectoriesFirstComparator())

        var before = file
        var start = 0

        // When file is found, the search starts after it and before is cleared so children are
        // scanned from their start. Otherwise before is passed down unchanged.
        if(before != null) {
            var index = 0
            val len = children.size
            while(index < len) {
                if(before == children[index]) {
                    start = index+1
                    before = null
                    break
                }
                ++index
            }
        }

        var match: File? = null
        // limits the recursion depth
        if(scanDepth++ < 50) {
            var index = start
            val len = children.size
            while(index < len) {
                match = findPlayableFile(children[index], before, forward, false)
                if(match != null) break
                ++index
            }
        }
        // The increment runs even when the depth check fails, so this decrement always balances
        // it.
        scanDepth--
        return match
    }

    fun findFileFor(file: File): File? {
        // use the containing folder for files
        val fld = if (!file.isDirectory) file.parentFile else file
        var nextFile = findMatchingFolder(fld, recursive = false, deep = true, first = true)
        if(nextFile == null) {
            // Exact File equality here, unlike indexOfScanFolder, which compares paths with
            // isSamePath.
            if (isScanFolder(fld)) {
                nextFile = findFirstFileIn(fld, false)
            }
        }

        if (nextFile == null) {
            val scanFolders = scanFolders
            if (!scanFolders.isEmpty()) {
                // -1 leaves match null, so null is returned without reaching nextFile.
                val currentlySelectedScanFolderIndex = indexOfScanFolder(fld)
                var match: File? = null
                if (currentlySelectedScanFolderIndex != -1) {
                    // continue with the following scan folders, then wrap around
                    val nextIndex = currentlySelectedScanFolderIndex + 1
                    val size = scanFolders.size
                    if (nextIndex < size) {
                        // With 4 scan folders and the current one at index 1, folders 2 and 3 are
                        // tried, then 0 and 1.
                        for (folder in scanFolders.subList(nextIndex, size)) {
                            match = findMatchingFolder(folder, false, true, true)
                            if (match != null) {
                                return match
                            }
                        }
                    }
                    // Always true once the index is valid; it wraps around to the folders before
                    // and including the current one.
                    if (nextIndex > 0) {
                        for (folder in scanFolders.subList(0, nextIndex)) {
                            match = findMatchingFolder(folder, false, true, true)
                            if (match != null) {
                                break
                            }
                        }
                    }
                }
                return match
            }
        }
        return nextFile
    }

    /**
     * Returns the entry after file in sorted order; past the last one, it moves to the matching
     * folder and returns that folder's first entry.
     */
    fun findNextInFolder(parent: File, file: File?): File? {
        val children = parent.listFiles(MediaTypeFilter(true, false, false, false))
        if(children != null) {
            Arrays.sort(children, FileComparators.getDirectoriesFirstComparator())

            var index = 0
            if(file != null) {
                var position = 0
                val len = children.size
                while(position < len) {
                    if(file == children[position]) {
                        index = position + 1     // skip self
                        break
                    }
                    ++position
                }
            }

            if(index < children.size) {
                return children[index]
            }
            else {
                var match = findMatchingFolder(parent, false, true, true)
                return if(match != null) {
                    findNextInFolder(match, null)
                }
                else {
                    null
                }
            }
        }
        return null
    }

    /**
     * Backward and shallow, the parent itself is returned when it directly holds playable entries.
     * Forward, it is returned only after nothing deeper is found.
     */
    fun findPlayableFile(parent: File, file: File?, forward: Boolean, deep: Boolean): File? =
        if (!forward) {
            var found: File? = null

            if(!deep) {
                // An unlistable directory counts as empty.
                if(parent.listFiles(MediaTypeFilter(true, false, false, false))?.isNotEmpty() ?: false) {
                    found = parent
                }
            }
            found ?: findNextFile(parent, file, false)
        } else {
            val match = findNextFile(parent, file, true)
            if(match == null)
                if(parent.listFiles(MediaTypeFilter(true, false, false, false))?.isNotEmpty() ?: false)
                    parent
                else null
            else match
        }

    fun findFirstFileIn(parent: File, forward: Boolean): File? {
        val list = parent.listFiles(MediaTypeFilter(false, false, true, false))
        return if(list != null) {
            Arrays.sort(
                list,
                if (forward) FileComparators.getSortComparator() else FileComparators.getDirectoriesFirstComparator()
            )

            var match: File? = null
            for(child in list) {
                match = findPlayableFile(child, null, forward, false)
                if(match != null) {
                    return match
                }
            }
            match
        } else null
    }

    fun findMatchingFolder(parent: File, recursive: Boolean, deep: Boolean, first: Boolean): File? {
        // Only the top-level shallow call looks inside parent before climbing.
        if(!recursive && deep && first) {
            val match = findPlayableFile(parent, parent, false, true)
            if(match != null) {
                return match
            }
        }

        var file = parent
        // Climbs one level, but only when the parent folder is a configured scan folder outside
        // every ignored folder.
        val parentFolder = file.parentFile
        if(parentFolder != null) {
            val absPath = parentFolder.absolutePath
            val hasFolder = scanFolders.any{ isSamePath(absPath, it.absolutePath) }
            if(hasFolder) {
                val pathValid = !ignoredFolders.any{absPath.startsWith(it.absolutePath)}
                if(pathValid) {
                    // recursive is passed as the forward flag; the fallback keeps climbing with
                    // deep off.
                    return findPlayableFile(parentFolder, file, recursive, first) ?: findMatchingFolder(parentFolder, recursive, false, !recursive && first)
                }
            }
        }
        // Reached when there is no parent folder or it is not valid.
        AppUtils.logWarning(this, "Folder invalid: ${parentFolder?.absolutePath}")
        return null
    }

    /**
     * Returns the first index whose path matches, or -1.
     */
    fun indexOfScanFolder(directory: File): Int {
        val absoluteDir = directory.absolutePath

        scanFolders.forEachIndexed{ i, file ->
            if (isSamePath(absoluteDir, file.absolutePath)) {
                return i
            }
        }

        return -1
    }

    fun isScanFolder(file: File): Boolean {
        return scanFolders.any{ it == file }
    }

    /** The two paths name the same folder (a trailing slash makes no difference). */
    private fun isSamePath(path: String, other: String): Boolean = path.trimEnd('/') == other.trimEnd('/')
}
