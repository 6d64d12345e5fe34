package app.callbacks

import androidx.appcompat.widget.SearchView
import app.menu2.SearchMenuController
import io.reactivex.rxjava3.functions.Consumer
import search.SearchViewQueryEvent

/**
 * Passes each text change of the search menu's view on to the search: the text is kept in the
 * search settings and searched for, limited while the view has the input focus. [kind] is the
 * search menu's callback kind (1: the query text).
 */
class SearchTextCallback(
    private val kind: Int,
    private val controller: SearchMenuController,
    private val searchView: SearchView
) : Consumer<SearchViewQueryEvent> {

    override fun accept(event: SearchViewQueryEvent) {
        val text = event.queryText.toString()
        controller.settings.query = text
        controller.searchRepository.invoke(text, searchView.hasFocus())
    }
}
