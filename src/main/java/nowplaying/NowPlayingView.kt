package nowplaying

import models.PlayerState

/** The now playing view: its controls follow the player state and a switch. */
interface NowPlayingView {
    fun updateControls(state: PlayerState, enabled: Boolean, settings: Any?)
}
