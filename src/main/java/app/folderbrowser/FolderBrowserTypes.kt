package app.folderbrowser

/** The folder browser's presenter, as the browser's helpers name it. */
typealias ListCollector = FolderFragment

/** The folder browser's view (the track list fragment), as the presenter names it. */
typealias LyricUpdater = AlbumListView

/** Watches the browsed folder (create, delete, move) and posts itself when it changes. */
typealias FolderObserver = LibraryFileObserver

/** Something told about a scan the folder browser started. */
interface ScanListener
