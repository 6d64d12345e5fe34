package app.ui.tracklist

import app.norrolix.LibraryView

/**
 * One entry of a view-selection list as the editor keeps it while it is being changed: the stored
 * library view itself (name shown, view type it opens, options such as a pinned folder path).
 */
typealias ListItemEntry = LibraryView
