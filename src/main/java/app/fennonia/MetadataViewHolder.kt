/*
 * Binds a list row for smart playlist rules: on construction it applies the current color theme
 * and lays out the metadata view from the given row format, and it reports the rule held in
 * currentRule as its item.
 */
package app.fennonia

import android.view.View
import app.ui.base.ListItemViewHolder
import prirelor.gmmp.R
import app.smartplaylist.ConfigElement as SmartRuleBase
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import app.palette.model.ThemeManager
import app.viewbinding.bindView
import app.widgets.ListItem

class MetadataViewHolder(view: View, itemFormat: ListItem) : ListItemViewHolder<List<SmartRuleBase>>(view, true) {

    val metadataView: CustomMetadataView by bindView(R.id.itemTitle)
    @JvmField val textBuilder = itemFormat
    @JvmField var currentRule: SmartRuleBase? = null

    init {
        setSettings(ThemeManager.ThemeManagerFactory.getInstance(view.context).colorTheme)

        metadataView
            .populateViews(itemFormat)
    }

    override val item: Any? get() = currentRule

    companion object
}
