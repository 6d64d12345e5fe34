/*
 * Base row holder for RecyclerView lists; it exposes its optional context-menu button, its checked
 * state and click streams to list code. The constructor turns the row into RxBinding click and
 * long-click Observables, only when bindItemView is true, and turns the button's clicks into
 * another Observable; callers subscribe to them. setChecked only stores the flag. The overlay
 * changes when bindItem, onItemSelected or updateHighlight runs.
 */
package app.ui.base

import android.content.Context
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.core.graphics.ColorUtils as ColorHelper
import app.helpers.LogTagged
import app.palette.model.ThemeColorScheme
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.viewbinding.ViewBindings
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.longClicks
import io.reactivex.rxjava3.core.Observable
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.views.ButtonHolder
import app.views.PositionCheckable

abstract class ListItemViewHolder<T>(view: View, bindItemView: Boolean) : RecyclerView.ViewHolder(view),
    PositionCheckable, ButtonHolder,
    LogTagged {
    @JvmField
    var isChecked = false
    @JvmField
    var settings: ThemeColorScheme = ThemeManager.getInstance(view.context).colorTheme
    val contextMenuButton: ImageButton? by ViewBindings.bindOptionalView(
        this,
        R.id.list_item_view_1
    )
    private val highlightOverlay: View? by ViewBindings.bindOptionalView(
        this,
        R.id.list_item_view_2
    )
    /**
     * These stay null unless init created them; subscribing to them is left to callers.
     */
    @JvmField
    var itemBinding: Observable<Unit>? = null
    @JvmField
    var itemGestureHandler: Observable<Unit>? = null
    @JvmField
    var buttonBinding: Observable<Unit>? = null

    final override val button: ImageButton?
        get() = contextMenuButton

    final override val logTag: String
        get() = super.logTag

    /**
     * Never null here, but it is RecyclerView.NO_POSITION (-1) while the holder is not bound to an
     * adapter position.
     */
    override fun getItemPosition(): Int?
        = bindingAdapterPosition

    final override fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
    }

    open fun recycle() {}

    open fun bindItem(context: Context?, item: T, position: Int) {
        updateHighlight()
    }

    open fun onItemSelected(context: Context?, item: T?) {
        updateHighlight()
    }

    fun setSettings(settings: ThemeColorScheme) {
        this.settings = settings
    }

    /**
     * A checked row shows the overlay in the theme's primary colour at alpha 125 of 255, about
     * half opaque. An unchecked row clears the overlay's colour and hides it. Rows without an
     * overlay view are left unchanged.
     */
    fun updateHighlight() {
        if (isChecked) {
            val view: View? = this.highlightOverlay
            if (view != null) {
                view.setBackgroundColor(
                    ColorHelper.setAlphaComponent(
                        settings.mainPrimaryColor,
                        125
                    )
                )
                view.visibility = View.VISIBLE
            }
            return
        }
        val view: View? = this.highlightOverlay
        if (view != null) {
            view.setBackgroundColor(0)
            view.visibility = View.GONE
        }
    }

    init {
        if (bindItemView) {
            itemBinding = itemView.clicks()
            itemGestureHandler =
                itemView.longClicks()
        }
        // The button is bound by view id, so rows whose layout lacks it get no buttonBinding.
        val button: ImageButton? = this.button
        if (button != null) {
            buttonBinding = button.clicks()
        }
    }
}
