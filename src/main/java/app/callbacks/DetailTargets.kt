package app.callbacks

/** The album the details screen shows, whose cover a tap on it chooses. */
class ArtSource(private val presenter: app.detail.DetailPresenter) {
    fun path(): app.media.Release = presenter.source.getAlbum()
}

val app.detail.DetailPresenter.artSource: ArtSource get() = ArtSource(this)
