package app.callbacks

/** Forgets the art events still waiting, before the current track is shown again. */
fun ui.nowplaying.NowPlayingPresenter.zeroData() = trackQueue.clear()

/** Shows a track's art and colours on the now playing screen. */
class NowPlayingTrackListener(private val presenter: ui.nowplaying.NowPlayingPresenter) {
    fun onTrackChanged(track: app.media.Track2) = presenter.refreshTrackArt(track, false)
}

val ui.nowplaying.NowPlayingPresenter.trackListener: NowPlayingTrackListener get() = NowPlayingTrackListener(this)
