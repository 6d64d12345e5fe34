package app.helpers

import app.ui.base.BasePresenter
import app.ui.presenter.BaseDataSource
import app.ui.presenter.ListView
import sections.SectionIndexer

/**
 * Callbacks of the list screens' subscriptions; [kind] says which.
 * 2: a new section index of a list ([state] a BaseDataSource, [presenter] its ListPresenter): the
 *    index is kept in the state and handed to the list view, if one is attached.
 */
class SubscriptionCallbacks(@JvmField val kind: Int, @JvmField val state: Any?, @JvmField val presenter: Any?) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            2 -> {
                val sections = value as SectionIndexer
                (state as BaseDataSource<*>).filter = sections
                ((presenter as BasePresenter<*>).view as? ListView<*>)?.setFilterState(sections)
            }
        }
    }
}
