package app.callbacks

import app.nowplaying.NowPlayingPresenter
import app.playinginfo.PlayingInfoPresenter
import app.viewmodel.BaseAdViewModel
import app.widgets.ListItem

/** The now playing screen's metadata lines. */
class NowPlayingLines(private val presenter: NowPlayingPresenter) {
    var model: ListItem?
        get() = presenter.viewModel.layoutConfig.playingInfoMetadataLines
        set(value) {
            presenter.viewModel.layoutConfig.playingInfoMetadataLines = value
        }
}

class NowPlayingCurrentState(presenter: NowPlayingPresenter) {
    val metadataLine = NowPlayingLines(presenter)
}

fun NowPlayingPresenter.currentState() = NowPlayingCurrentState(this)

/** New metadata lines: the playing info builds the view's rows again and fills them (a forced update). */
fun NowPlayingPresenter.updateView() {
    refreshAllViews()
    findHandler(BaseAdViewModel::class, PlayingInfoPresenter::class)?.releaseMetadata()
    refreshPlayerState()
}
