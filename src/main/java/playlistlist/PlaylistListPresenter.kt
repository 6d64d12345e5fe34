package playlistlist

/** The playlist list screen's presenter. */
typealias PlaylistListPresenter = app.playlistlist.PlaylistListViewModel
