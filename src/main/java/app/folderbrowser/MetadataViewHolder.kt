/*
 * View holder for one quick-nav row, exposing the bound LocalFile as its item.
 */
package app.folderbrowser

import android.view.View
import app.files.LocalFile
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.ui.base.ListItemViewHolder as SettingsViewHolder
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.MetadataTextView

class MetadataViewHolder(
        view: View,
        val listener: ListItem
) : SettingsViewHolder<List<LocalFile>>(view, true) {
    /**
     * Stays null until a row is bound, and item returns it as is.
     */
    @JvmField var currentTrack: LocalFile? = null

    override val item: Any?
        get() = currentTrack
    
    val metadataView: MetadataTextView by bindView(R.id.metadataTextView)
    
    init {
        // Theme colours are read once, when the holder is created.
        setSettings(ThemeManager.getInstance(view.context).colorTheme)
    }
    
    companion object
}
