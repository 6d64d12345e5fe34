package playlists

/** The playlists screen. */
interface PlaylistPresenter {
    fun reload()
}
