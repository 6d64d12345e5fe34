package prirelor.gmmp.playback.service

import android.content.Context
import app.playback.LifecycleCallbacks
import java.util.concurrent.ExecutorService

/**
 * The service's cast component. Switching playback between the local player and a cast device is
 * done by PlaybackManager (its session listener moves playback to the CastPlayer and back); this
 * component only ties the cast side to the service's lifecycle and executor.
 */
class CastComponent(val executor: ExecutorService, val service: MusicService) : LifecycleCallbacks {
    override fun onCreate(context: Context) {
    }

    override fun onStart(context: Context) {
    }

    override fun onStop2(context: Context) {
    }

    override fun onDestroy(context: Context) {
    }
}
