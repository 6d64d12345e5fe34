package app.ui.menu2

import android.content.Context
import android.view.MenuItem
import app.actions.PlaybackHelper
import app.event.PlayItemsEvent
import app.media.Playable
import app.views.ButtonHolder
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R

/**
 * The rows of a track list: a tap plays the row's track; its menu plays it, plays it next,
 * enqueues it or shuffles it in (PlayItemsEvent queue actions 0, 1, 2 and 5), or adds it to a
 * playlist. [source] is where the list's tracks come from and [provider] the screen that shows them.
 */
open class TrackMenuHandler(@JvmField val source: Any?, @JvmField val provider: Any?) : ActionHandler() {

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean {
        val track = button.item as? Playable ?: return false
        EventBus.getDefault().post(PlayItemsEvent(0, listOf(track)))
        return true
    }

    override fun onMenuItemSelected(context: Context, parentItem: ButtonHolder, button: MenuItem): Boolean {
        val track = parentItem.item as? Playable ?: return false
        if (button.itemId == R.id.menuContextAddToPlaylist) {
            PlaybackHelper.addTrackToPlaylist(track)
            return true
        }
        val action = when (button.itemId) {
            R.id.menuContextPlay -> 0
            R.id.menuContextPlayNext -> 1
            R.id.menuContextEnqueue -> 2
            R.id.menuContextShuffle -> 5
            else -> return false
        }
        EventBus.getDefault().post(PlayItemsEvent(action, listOf(track)))
        return true
    }
}
