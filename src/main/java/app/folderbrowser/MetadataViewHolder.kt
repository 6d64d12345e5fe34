package app.folderbrowser

import android.view.View
import app.files.LocalFile
import app.palette.model.ThemeManager
import app.ui.base.SettingsViewHolder
import app.viewbinding.bindView
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.MetadataTextView

class MetadataViewHolder(
        view: View,
        val listener: ListItem
) : SettingsViewHolder<List<LocalFile>>(view, true) {
    override var currentTrack: LocalFile? = null
    
    private val metadataView: MetadataTextView by bindView(R.id.metadataTextView)
    
    init {
        // The theme is applied once at construction. This class does not reapply it later.
        applyTheme(ThemeManager.getInstance(view.context).colorTheme)
    }
    
    companion object
}
