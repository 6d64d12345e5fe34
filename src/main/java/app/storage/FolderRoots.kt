package app.storage

import java.io.File

/** The folder browser's virtual root: it lists the scan folders (or the only one's content). */
object FolderRoots {
    @JvmField
    val ROOT: File = File("/")
}

/** The folder the folder browser starts from by default. */
object FolderDefaults {
    val root: File
        get() = FolderRoots.ROOT
}
