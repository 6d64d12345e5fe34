/*
 * Base for list screens backed by a MetadataState holding one list per tab. On create it runs
 * onBeforeLoad, reloadData and records the sort fields; on attach it calls loadData. On start it
 * subscribes, for the lifecycle, to index and flag changes, which clear the cache and reload, and
 * to selection changes, which republish the current tab. It then reloads if the sort fields
 * changed while stopped and shows the selected tab's list.
 */
package prirelor.gmmp.ui.base.simple

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import prirelor.gmmp.ui.base.BasePresenter
import reactive.safeSubscribe
import reactive.scopedTo
import simple.MetadataState
import simple.MetadataView

abstract class SimpleMetadataListPresenter(
    context: Context
) : BasePresenter<MetadataView<Any>>(context) {

    abstract val model: MetadataState

    abstract fun reloadData()
    abstract fun loadData(lifecycleOwner: LifecycleOwner)

    /**
     * Hook run before each load or publish; it does nothing by default.
     */
    open fun onBeforeLoad() {
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        loadData(lifecycleOwner)
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)

        onBeforeLoad()

        reloadData()

        model.apply {
            // Recorded so onStart can detect a sort change made while the screen was away.
            currentFields = model.sortFields()
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // Local copy so the block reads one value; the subscribers still write through this.model.
        val model = model
        val provider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

        model
            .changes()
            .indexChanges()
            .scopedTo(provider)
            .safeSubscribe {
                // Cache is dropped first so reloadData rebuilds from source instead of returning
                // stale lists.
                this.model.cache = null

                reloadData()
                loadData(lifecycleOwner)
            }
        model
            .changes()
            .flagChanges()
            .scopedTo(provider)
            .safeSubscribe {
                this.model.cache = null

                reloadData()
                loadData(lifecycleOwner)
            }
        model
            .selection()
            .changes()
            .scopedTo(provider)
            .safeSubscribe {
                publishCurrentList()
            }
        model
            .selection()
            .index()
            .scopedTo(provider)
            .safeSubscribe {
                publishCurrentList()
            }

        // Reload when the sort fields differ from the ones last captured
        if (!model.currentFields.toTypedArray().contentEquals(
                model.sortFields().toTypedArray()
            )
        ) {
            this.model.cache = null

            reloadData()

            model.currentFields = model.sortFields()
        }

        view?.let { view ->
            model.apply {
                // The selected index must already have a list here, or !! throws.
                view.showList(
                    model.selection().index().value,
                    lists[model.selection().index().value]!!
                )
            }
        }
    }

    /**
     * Skips the refresh when there is no view or no list for the current tab.
     */
    fun publishCurrentList() {
        onBeforeLoad()

        val currentTab = model.selection().index().value

        view?.let { view ->
            model.lists[currentTab]?.let { list ->
                view.refreshList(
                    currentTab,
                    model.sortState().fields,
                    list
                )
            }
        }
    }
}
