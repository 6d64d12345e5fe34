package trackmenu

import android.content.Context
import app.event.ResolveItemsEvent
import app.player3.PlaylistProvider
import app.ui.menu2.TrackMenuHandler
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus

/**
 * The track rows' menu handler of a list with "enqueue all on selection" on: a tap queues the whole
 * list of the screen's [state] and plays it from the tapped row (queue action 4, start index as
 * extra); the row menu is the one of [TrackMenuHandler].
 */
open class ExtendedTrackMenuHandler(source: Any?, @JvmField val state: Any?, provider: Any?) : TrackMenuHandler(source, provider) {

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean {
        val position = button.itemPosition ?: return false
        EventBus.getDefault().post(ResolveItemsEvent(4, (state as PlaylistProvider).playlists, position))
        return true
    }
}
