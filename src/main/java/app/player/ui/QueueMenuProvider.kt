package app.player.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.event.AlertDialogEvent
import app.event.GenericEvent
import app.menu2.MenuHost
import core.AppContext
import org.greenrobot.eventbus.EventBus
import preferences.BooleanPreference
import preferences.IntPreference
import prirelor.gmmp.R

class QueueMenuProvider(private val saveToCallback: () -> Unit,
                        private val removeDuplicatesCallback: () -> Unit) : MenuHost {

  /** The queue list's view mode (1 to 14). */
  private var viewMode by IntPreference("queueState_viewMode", 1)

  private var removeAfterPlayed by BooleanPreference("queueState_removeAfterPlayed", false)

  override fun destroy() {
  }

  override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
    inflater.inflate(2131624004, menu)

    // Picks the radio item that matches the stored mode. Any value outside 2–14, including 1,
    // checks the item that the selection code maps back to 1.
    val result = when (viewMode) {
      2 -> 2131296890
      3 -> 2131296881
      4 -> 2131296886
      5 -> 2131296888
      6 -> 2131296885
      7 -> 2131296884
      8 -> 2131296882
      9 -> 2131296883
      10 -> 2131296889
      11 -> 2131296887
      12 -> 2131296879
      13 -> 2131296878
      14 -> 2131296880
      else -> 2131296891
    }

    menu.findItem(result).isChecked = true
    // If the inflated menu lacks this item, findItem returns null and the line does nothing.
    menu.findItem(2131296892)?.isChecked = removeAfterPlayed

    return true
  }

  override fun onItemSelected(menuItem: MenuItem, itemId: Int): Boolean {
    when (itemId) {
      2131296896 -> {
        saveToCallback()
        return true
      }

      2131296893 -> {
        // The music service shuffles the queue (command 102).
        EventBus.getDefault().post(GenericEvent(102))
        return true
      }

      2131296794 -> {
        // After confirmation the music service clears the queue (command 101), keeping the
        // playing track.
        val res = AppContext.resources
        EventBus.getDefault().post(
            AlertDialogEvent(res.getString(R.string.clear_queue), res.getString(R.string.clear_queue_message),
                res.getString(R.string.ok), { EventBus.getDefault().post(GenericEvent(101)) },
                res.getString(R.string.cancel)))
        return true
      }

      2131296892 -> {
        // Android does not toggle checkable items by itself, so the state is flipped here and then
        // persisted.
        menuItem.isChecked = !menuItem.isChecked
        removeAfterPlayed = menuItem.isChecked

        return true
      }

      // This branch has no return. It falls through to the mode lookup, which does not match its
      // id, so the method returns false.
      2131296894 -> removeDuplicatesCallback()
    }

    // This is the inverse of the mapping in onCreateMenu. Both must change together, or the
    // checked item and the stored mode drift apart.
    val mode = when (itemId) {
      2131296891 -> 1
      2131296881 -> 3
      2131296890 -> 2
      2131296886 -> 4
      2131296888 -> 5
      2131296889 -> 10
      2131296885 -> 6
      2131296884 -> 7
      2131296882 -> 8
      2131296883 -> 9
      2131296887 -> 11
      2131296879 -> 12
      2131296878 -> 13
      2131296880 -> 14
      else -> return false
    }

    menuItem.isChecked = true
    viewMode = mode
    return true
  }

  override fun isSearchEnabled(): Boolean = true
}
