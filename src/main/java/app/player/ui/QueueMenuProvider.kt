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

class QueueMenuProvider(private val saveToCallback: () -> Unit,
                        private val removeDuplicatesCallback: () -> Unit) : MenuHost {

  private val modeSetting: Setting<Int> by unsafeLazy(SettingProvider(5))

  private var removeAfterPlayed by BooleanPreference("queueState_removeAfterPlayed", false)

  override fun destroy() {
  }

  override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
    inflater.inflate(2131624004, menu)

    // Picks the radio item that matches the stored mode. Any value outside 2–14, including 1,
    // checks the item that the selection code maps back to 1.
    val result = when (modeSetting.value) {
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
        postCommand(102)
        return true
      }

      2131296794 -> {
        EventDispatcher.getDefault().post(
            AlertDialogEvent(getString(2131886307), getString(2131886168), getString(2131886788),
                DialogAction(14), getString(2131886237)))
        return true
      }

      2131296892 -> {
        // Android does not toggle checkable items by itself, so the state is flipped here and then
        // persisted.
        menuItem.isChecked = !menuItem.isChecked
        removeAfterPlayed = menuItem.isChecked

        return true
      }

      2131296894 -> {
        removeDuplicatesCallback()
        return true
      }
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
    modeSetting.value = mode
    return true
  }

  override fun isSearchEnabled(): Boolean {
    return true
  }
}
