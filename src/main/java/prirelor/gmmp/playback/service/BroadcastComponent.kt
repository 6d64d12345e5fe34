package prirelor.gmmp.playback.service

import android.content.Context
import android.content.Intent
import app.event.BroadcastEvent
import app.events.EventSubscriber
import app.playback.LifecycleCallbacks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Announces the service's playback changes (BroadcastEvent) to other apps as broadcasts named
 * prirelor.gmmp.<change>, e.g. prirelor.gmmp.gmmp_track_changed, while the service runs.
 */
class BroadcastComponent : LifecycleCallbacks, EventSubscriber {
    private var context: Context? = null

    override fun onCreate(context: Context) {
        this.context = context.applicationContext
    }

    override fun onStart(context: Context) {
        EventSubscriber.register(this)
    }

    override fun onStop2(context: Context) {
        EventSubscriber.unregister(this)
    }

    override fun onDestroy(context: Context) {
        this.context = null
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: BroadcastEvent) {
        val context = context ?: return
        context.sendBroadcast(Intent("prirelor.gmmp." + event.action))
    }
}
