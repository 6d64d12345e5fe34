package app.core

import app.playback.MusicServiceConnection

/**
 * The one connection to the music service that the main screen binds and keeps for the whole
 * process. Presenters read the service through it (BasePresenter.musicService).
 */
object ServiceConnections {
    @JvmStatic
    var connection: MusicServiceConnection? = null
}
