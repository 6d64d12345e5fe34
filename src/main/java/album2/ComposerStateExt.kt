package album2

import app.filter.FilterProvider
import app.helpers.SubscriptionCallbacks
import app.media.Folder
import app.query.NamedField
import app.smartplaylist.SmartPlaylist
import app.sort.SortState
import app.ui.presenter.BaseDataSource
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.widgets.ListItem

/*
 * The names the composer list presenter (ComposerViewModel) reads its state by.
 */

/** The stored sort of the list. */
val ComposerState.sortOptions: SortState
    get() = sortState

/** Whether the sort runs descending. */
val SortState.descending: Rx3Preference<Boolean>
    get() = sortDescending

/** The loaded rows; null until the first page has loaded. */
val BaseDataSource<Folder>.itemsObservable: List<Folder>?
    get() = items

/** The stream of all rows the section index is built from; null until the first refresh. */
var BaseDataSource<Folder>.sectionObservable: Observable<List<Folder>>?
    get() = itemsFlow
    set(value) {
        itemsFlow = value
    }

/** The line formats of the rows, by view mode. */
val ComposerState.metadataLines: HashMap<Int, List<ListItem>>
    get() = groups

/** Subscriptions that end with the list. */
val BaseDataSource<Folder>.disposables: CompositeDisposable
    get() = subscriptions

/** The columns the rows are queried with. */
fun ComposerState.sortColumns(): List<NamedField> = buildSorts()

/** Keeps [index] (a SectionIndexer) as the list's section index and hands it to the list view, if one is attached. */
fun ComposerViewModel.updateSectionIndex(state: BaseDataSource<Folder>, index: Any?) =
    SubscriptionCallbacks(2, state, this).invoke(index)

/** The filter the list's rows are restricted to. */
fun FilterProvider.currentFilter(): SmartPlaylist? = filter

/** A filter built for this list only (not a smart playlist saved to a file). */
fun SmartPlaylist.isTemporary(): Boolean = file == null

/** Drops the list's filter: the filter becomes an empty (match-all) smart playlist. */
fun ComposerViewModel.clearFilter() {
    (state as? FilterProvider)?.setFilter(SmartPlaylist())
}
