package app.ui.select

import android.content.Context
import app.event.PlayItemsEvent
import app.list.SectionModel
import app.ui.menu2.TrackMenuHandler
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus

/**
 * The track menu handler of a list whose rows play as a sequence: a tap plays the list's tracks
 * from the tapped row on (queue action 0); the row menu is the one of TrackMenuHandler.
 */
class SelectTrackMenuHandler(source: Any?, @JvmField val selection: SectionModel<*>, provider: Any?) :
    TrackMenuHandler(source, provider) {

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean {
        val items = selection.items ?: return super.onItemPrimaryAction(context, button)
        val position = button.itemPosition ?: return false
        if (position !in items.indices) return false
        EventBus.getDefault().post(PlayItemsEvent(0, items.drop(position)))
        return true
    }
}
