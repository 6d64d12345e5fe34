package ad

import android.view.KeyEvent
import xc.MenuItemBehavior

/** A behavior that may handle a key press of the screen; true when it did. */
interface KeyBehavior : MenuItemBehavior {
    fun handleKey(keyCode: Int, event: KeyEvent): Boolean
}
