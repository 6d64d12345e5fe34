/*
 * Queue options menu that shows and changes a stored queue mode and a remove-after-played flag.
 * onCreateMenu checks the items that match the stored values. onItemSelected runs actions, flips
 * the flag or stores a newly chosen mode, so the two methods map between mode numbers and menu ids
 * in both directions.
 */
package app.player.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import org.greenrobot.eventbus.EventBus as EventDispatcher
import app.core.unsafeLazy
import app.dialog.DialogAction
import app.event.AlertDialogEvent
import app.event.postCommand
import app.menu2.MenuHost
import app.platform.getString
import preferences.BooleanPreference
import app.settings.Setting
import app.settings.defaults.SettingProvider
import prirelor.gmmp.R

class QueueMenuProvider(private val saveToCallback: () -> Unit,
                        private val removeDuplicatesCallback: () -> Unit) : MenuHost {

  private val modeSetting: Setting<Int> by unsafeLazy(SettingProvider(5))

  /**
   * Reads false until the key has been written.
   */
  private var removeAfterPlayed by BooleanPreference("queueState_removeAfterPlayed", false)

  override fun destroy() {
  }

  override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
    inflater.inflate(R.menu.menu_queue, menu)

    // Values 2 to 14 map to their own item. Any other value, such as 1, 0 or anything out of
    // range, checks queue_mode_1.
    val result = when (modeSetting.value) {
      2 -> R.id.queue_mode_2
      3 -> R.id.queue_mode_3
      4 -> R.id.queue_mode_4
      5 -> R.id.queue_mode_5
      6 -> R.id.queue_mode_6
      7 -> R.id.queue_mode_7
      8 -> R.id.queue_mode_8
      9 -> R.id.queue_mode_9
      10 -> R.id.queue_mode_10
      11 -> R.id.queue_mode_11
      12 -> R.id.queue_mode_12
      13 -> R.id.queue_mode_13
      14 -> R.id.queue_mode_14
      else -> R.id.queue_mode_1
    }

    menu.findItem(result).isChecked = true
    // The ?. skips the flag when the inflated menu lacks this item.
    menu.findItem(R.id.action_remove_after_played)?.isChecked = removeAfterPlayed

    return true
  }

  override fun onItemSelected(menuItem: MenuItem, itemId: Int): Boolean {
    when (itemId) {
      R.id.action_queue_896 -> {
        saveToCallback()
        return true
      }

      R.id.action_queue_893 -> {
        postCommand(102)
        return true
      }

      R.id.action_clear_queue -> {
        // Only posts a confirmation dialog event; the queue itself is not cleared here.
        EventDispatcher.getDefault().post(
            AlertDialogEvent(getString(R.string.clear_queue), getString(R.string.clear_queue_message), getString(R.string.ok),
                DialogAction(14), getString(R.string.cancel)))
        return true
      }

      R.id.action_remove_after_played -> {
        // Flips the check and stores the new state, so an unchecked item becomes checked and true
        // is saved.
        menuItem.isChecked = !menuItem.isChecked
        removeAfterPlayed = menuItem.isChecked

        return true
      }

      R.id.action_remove_duplicates -> {
        removeDuplicatesCallback()
        return true
      }
    }

    // For example, queue_mode_10 stores 10, which onCreateMenu maps back to queue_mode_10. Unknown
    // ids return false to report the item as unhandled.
    val mode = when (itemId) {
      R.id.queue_mode_1 -> 1
      R.id.queue_mode_3 -> 3
      R.id.queue_mode_2 -> 2
      R.id.queue_mode_4 -> 4
      R.id.queue_mode_5 -> 5
      R.id.queue_mode_10 -> 10
      R.id.queue_mode_6 -> 6
      R.id.queue_mode_7 -> 7
      R.id.queue_mode_8 -> 8
      R.id.queue_mode_9 -> 9
      R.id.queue_mode_11 -> 11
      R.id.queue_mode_12 -> 12
      R.id.queue_mode_13 -> 13
      R.id.queue_mode_14 -> 14
      else -> return false
    }

    menuItem.isChecked = true
    modeSetting.value = mode
    return true
  }

  override fun isSearchEnabled(): Boolean {
    return true
  }
}
