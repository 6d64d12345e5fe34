package prirelor.gmmp.ui.shared.observable

import android.view.View

/**
 * A list row that can open a context menu: the button the popup anchors to (null when the row has
 * none), the item the menu acts on and a label for the menu's title.
 */
interface ContextMenuObservableItem {
    val button: View?

    /** The item the menu acts on. */
    val value: Any?
        get() = null

    val target: Any?
        get() = value

    val label: CharSequence?
        get() = null

    /** Called before the menu for this row is filtered; nothing to do unless the row needs it. */
    fun prepare() {}

    /** The anchor of the row's popup menu. */
    fun menuButton(): View? = button

    /** The title of the row's menu when it is shown as a list. */
    fun menuTitle(): CharSequence? = label

    /** The row's data (the value the menu acts on). */
    val data: Any?
        get() = value
}
