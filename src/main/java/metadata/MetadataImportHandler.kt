package metadata

import app.widgets.ListItem
import java.io.File
import prirelor.gmmp.ui.settings.metadataselect.MetadataSelectPresenter

/**
 * Adds the models of a chosen JSON file to the user's own category, leaving out those that use a
 * variable the screen does not allow, saves them and shows that category.
 */
class MetadataImportHandler(private val presenter: MetadataSelectPresenter) : (File) -> Unit {
    override fun invoke(file: File) {
        val settings = presenter.settings
        val allowed = MetadataFileStore.read(file).filter { item -> !usesIllegal(item, settings.illegalVariables) }
        if (allowed.isEmpty()) return
        settings.fileNames.metadataItems.addAll(allowed)
        settings.fileNames.saveMetadataItems()
        presenter.selectCategory(settings.customCategoryIndex)
    }

    private fun usesIllegal(item: ListItem, illegal: Set<String>): Boolean =
        item.rows.any { line -> line.any { column -> illegal.any { column.contains(it) } } }
}
