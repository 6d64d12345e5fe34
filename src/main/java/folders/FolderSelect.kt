package folders

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.widgets.ListItem
import appbar.ToolbarHost
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import fb.PresenterOwner
import items.FolderItem
import optional.Preference2
import pd.MenuBehavior
import prirelor.gmmp.R
import recycler.RecyclerHost
import recycler.RecyclerState
import recycler.ScrollState
import transition.TransitionState
import java.io.File

/**
 * The folders chosen on a folder-select screen, stored under [prefKey] (the defaults when none
 * were chosen), with the screen's title and the lines of its rows.
 */
class FolderSelectState(val prefKey: String, val defaultFolders: Set<String>) : RecyclerState, TransitionState {
    val folders: Preference2<Set<String>> = Preference2(prefKey, defaultFolders)
    val metadataLines: MutableList<ListItem> = ArrayList()
    var title: String = ""
    override val scrollState = ScrollState()
}

/** The folder-select screen. */
interface FolderSelectView : PresenterOwner, ToolbarHost, RecyclerHost {
    val toolbar: Toolbar?
    fun setFolders(folders: List<FolderItem>, lines: List<ListItem>)
    fun refresh()
}

/** The "add folder" item: it opens a folder chooser and hands the chosen folder on. */
class FolderSelectMenuBehavior(
    val context: Context,
    val state: FolderSelectState,
    val onFolderChosen: (File) -> Unit
) : MenuBehavior {
    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.menuAdd, Menu.NONE, "Add folder")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId != R.id.menuAdd) return false
        MaterialDialog(context).show {
            folderChooser(context) { _, folder -> onFolderChosen(folder) }
            positiveButton(android.R.string.ok)
            negativeButton(android.R.string.cancel)
        }
        return true
    }
}
