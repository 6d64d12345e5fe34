package ui.pager

import app.norrolix.LibraryView
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import optional.Preference2

/** The library views of a pager (as chosen on the view-select screen). */
val ViewSelectState.views: List<LibraryView>
    get() = viewList

/** The stored views of a pager, followed as they change. */
val ViewSelectState.viewSource: StoredViews
    get() = StoredViews(selectState.key, selectState.items)

/**
 * The library views stored as JSON under [key] (the view-select screen writes them); [defaults]
 * while nothing is stored.
 */
class StoredViews(private val key: String, private val defaults: List<LibraryView>) {
    /** The current views, then the views again each time the stored list changes. */
    fun observeViews(): Observable<List<LibraryView>> =
        Preference2(key, "").asObservable().map { json -> parse(json) }

    private fun parse(json: String): List<LibraryView> {
        if (json.isEmpty()) return defaults
        val list: List<LibraryView>? = Gson().fromJson(json, LibraryViewRegistry.listViewType)
        return list ?: defaults
    }
}
