package ea

import android.content.Context
import app.playback.MusicServiceConnection
import prirelor.gmmp.playback.service.MusicService

/**
 * A binding to the music service for the middle-generation presenters: bind() connects,
 * service is the bound service (null until connected).
 */
class ServiceHelper(context: Context) {
    val connection = MusicServiceConnection(context)

    val isBound: Boolean
        get() = connection.bound && connection.service != null

    val service: MusicService?
        get() = connection.service

    fun bind() = connection.bind()

    fun unbind() = connection.unbind()
}
