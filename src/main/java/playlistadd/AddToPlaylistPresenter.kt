package playlistadd

/** The add-to-playlist screen's presenter. */
typealias AddToPlaylistPresenter = app.playlistadd.AddToPlaylistViewModel
