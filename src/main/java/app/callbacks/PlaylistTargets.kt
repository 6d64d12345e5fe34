package app.callbacks

import app.playlist.PlaylistDetailsPresenter

/** Reloads the playlist's entries. */
fun PlaylistDetailsPresenter.refreshList() = reloadData()
