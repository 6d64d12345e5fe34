package app.callbacks

/** Where the details screen's cover comes from: the album's cover file. */
class ArtSource(private val presenter: app.detail.DetailPresenter) {
    fun path(): String? = presenter.source.album?.label
}

val app.detail.DetailPresenter.artSource: ArtSource get() = ArtSource(this)
