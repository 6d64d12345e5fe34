package app.callbacks

import app.folderbrowser.FolderFragment

/** Reloads the folder list shown. */
fun FolderFragment.refresh() = refreshCurrentList()
