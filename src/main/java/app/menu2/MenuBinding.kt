/*
 * Inflates a menu resource into the given menu and lets an optional callback adjust it. When an
 * item is selected, its id is looked up in the actions map and the matching action is posted to
 * the Android main thread.
 */
package app.menu2

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

public open class MenuBinding internal constructor(
    private val menuResId: Int,
    private val actions: Map<Int, () -> Unit>,
    private val menuCallback: ((Menu) -> Unit)?,
) : MenuHost {
    /**
     * Final, so every subclass reports search as enabled.
     */
    final override fun isSearchEnabled(): Boolean
        = true

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater): Boolean {
        menuInflater.inflate(menuResId, menu)
        menuCallback?.invoke(menu)
        return true
    }

    /**
     * Returning true means only that the action was scheduled, because it runs later. An id with
     * no action returns false and schedules nothing.
     */
    override fun onItemSelected(item: MenuItem, rawItemId: Int): Boolean {
        with(actions) {
            val action = get(rawItemId)
            return if (action != null) {
                AndroidSchedulers.mainThread().scheduleDirect { action() }
                true
            } else {
                false
            }
        }
    }

    /**
     * Final and empty, so subclasses cannot add teardown here.
     */
    final override fun destroy() {
    }
}
