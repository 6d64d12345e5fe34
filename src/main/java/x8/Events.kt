package x8

import android.view.MenuItem
import rd.ContextMenuCallback

/** The options menu of the screen changed: toolbars rebuild it. */
class MenuChangedEvent

/** A row's context menu shown as a list (metadata select mode): its title, items and callback. */
class ShowContextMenuEvent(
    val title: String,
    val items: List<MenuItem>,
    val callback: ContextMenuCallback
)

/** A container's child fragment has no tag yet: the container sets up its pages. */
class FragmentStateEvent
