package app.callbacks

import android.view.MenuItem
import com.jakewharton.rxbinding4.view.MenuItemActionViewCollapseEvent
import com.jakewharton.rxbinding4.view.MenuItemActionViewEvent
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.NavigateBackEvent

/**
 * Follows the expand and collapse of a menu item's action view. On a screen that opens with its
 * search view expanded ([kind] 5, the search screen), collapsing the view leaves the screen, as
 * the back key would.
 */
class MenuItemCallback(
    private val item: MenuItem,
    private val kind: Int
) : Consumer<MenuItemActionViewEvent> {

    override fun accept(event: MenuItemActionViewEvent) {
        if (kind == 5 && event is MenuItemActionViewCollapseEvent && event.menuItem === item) {
            EventBus.getDefault().post(NavigateBackEvent())
        }
    }
}
