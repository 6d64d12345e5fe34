package services

import android.content.Context
import prirelor.gmmp.ui.main.ShutdownEvent
import ea.ServiceHelper
import g9.MusicServiceHolder
import org.greenrobot.eventbus.Subscribe

/**
 * The screens' connection to the music service, kept once per process (instance): it binds the
 * service and holds the event subscriber that follows it (connector).
 */
class ServiceHolder(context: Context) {
    val helper: ServiceHelper = MusicServiceHolder.serviceHelper
        ?: ServiceHelper(context.applicationContext).also { MusicServiceHolder.serviceHelper = it }

    var connector: ServiceConnector? = null

    init {
        helper.bind()
    }

    companion object {
        @JvmStatic
        var instance: ServiceHolder? = null
    }
}

/** Follows the program's events for the service connection: at shutdown the binding is let go. */
class ServiceConnector(val context: Context) {
    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: ShutdownEvent) {
        ServiceHolder.instance?.helper?.unbind()
    }
}
