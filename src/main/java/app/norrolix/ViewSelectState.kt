package app.norrolix

import app.support.CommonUtils
import app.ui.actions.GenreQueryTask

/**
 * The views stored under one view selection preference key, together with
 * the view type ids offered for that key.
 */
class ViewSelectState(
    preferenceName: String,
    views: List<LibraryView>,
    viewTypeIds: List<Int>
) {
    val viewTypeIds: List<Int> = viewTypeIds

    /**
     * Holds the task built from this key and its default views. viewList below reads through it.
     */
    val viewListState = CommonUtils.newLazyState(
        GenreQueryTask(1, preferenceName, views)
    )

    @Suppress("UNCHECKED_CAST") val viewList: List<LibraryView> get() = com.google.gson.Gson().fromJson((viewListState.value as optional.Preference2<String>).value, LibraryViewRegistry.listViewType)

    /**
     * Stored under the same preference name, starting from the same default views as
     * viewListState.
     */
    val selectState: StoredListStore = StoredListStore(preferenceName, views)

    /** The stored views (the defaults while none are stored); setting one writes the list back. */
    @Suppress("UNCHECKED_CAST")
    var items: List<LibraryView>
        get() = selectState.loadList(null) as List<LibraryView>
        set(value) = selectState.saveList(null, ArrayList(value))
}
