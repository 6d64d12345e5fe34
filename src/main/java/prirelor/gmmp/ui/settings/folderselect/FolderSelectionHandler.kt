/*
 * Adds a picked directory's absolute path to the presenter's folders value by assigning a freshly
 * copied set; a path already present leaves the contents unchanged.
 */
package prirelor.gmmp.ui.settings.folderselect

import java.io.File

class FolderSelectionHandler(private val presenter: FolderSelectPresenter) :
    Function1<File, Unit> {

    override fun invoke(dir: File) {
        presenter.apply {
            state.folders.apply {
                value = value.toMutableSet().apply {
                    add(dir.absolutePath)
                }
            }
        }
    }
}
