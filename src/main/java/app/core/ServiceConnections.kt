package app.core

import app.playback.MusicServiceConnection

/**
 * The one connection to MusicService that the main screen and the service itself share. It is
 * created and bound by whichever of them starts first, and cleared when the app leaves.
 */
object ServiceConnections {

    @JvmStatic
    var connection: MusicServiceConnection? = null

    /** The same connection, under the name the presenters read it by. */
    @JvmStatic
    val instance: MusicServiceConnection?
        get() = connection
}
