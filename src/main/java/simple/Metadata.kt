package simple

import fb.PresenterOwner
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import recycler.RecyclerHost

/** What changes a simple metadata list follows: another index (tab), or a flag. */
class MetadataChanges {
    val indexSubject: PublishSubject<Any> = PublishSubject.create()
    val flagSubject: PublishSubject<Any> = PublishSubject.create()

    fun indexChanges(): Observable<Any> = indexSubject
    fun flagChanges(): Observable<Any> = flagSubject
}

/** The selected tab of a list: its index now (value) and each change. */
class TabSelection {
    private val indexSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    private val changeSubject: PublishSubject<Any> = PublishSubject.create()

    /** The index of the selected tab; value is the current one. */
    fun index(): IndexValue = IndexValue(indexSubject)

    fun changes(): Observable<Any> = changeSubject

    fun select(index: Int) {
        indexSubject.onNext(index)
        changeSubject.onNext(index)
    }
}

/** An index and its changes. */
class IndexValue(private val subject: BehaviorSubject<Int>) : Observable<Int>() {
    val value: Int
        get() = subject.value ?: 0

    override fun subscribeActual(observer: io.reactivex.rxjava3.core.Observer<in Int>) = subject.subscribe(observer)
}

/** How a list is sorted: the sort fields. */
class SortFields(val fields: List<Any> = emptyList())

/**
 * The state of a simple metadata list: its items per tab (lists), the selected tab, the sort
 * fields (sortFields(), and those of the last load: currentFields), and a cache of the last load.
 */
open class MetadataState {
    val changes = MetadataChanges()
    val selection = TabSelection()
    var currentFields: List<Any> = emptyList()
    var cache: Any? = null
    val lists: MutableMap<Int, List<Any>> = HashMap()

    fun changes(): MetadataChanges = changes
    fun selection(): TabSelection = selection

    open fun sortFields(): List<Any> = emptyList()
    open fun sortState(): SortFields = SortFields(sortFields())
}

/** The view of a simple metadata list: one list per tab. */
interface MetadataView<T> : PresenterOwner, RecyclerHost {
    fun showList(index: Int, list: List<T>)
    fun refreshList(index: Int, fields: List<Any>, list: List<T>)
    fun clearItems()
    fun setItems(items: List<T>)
}
