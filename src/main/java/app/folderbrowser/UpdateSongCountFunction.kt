/*
 * A bound function reference that, when the ListCollector receiver has a view, refreshes it with
 * the number of source items, or 0 when none are loaded.
 */
package app.folderbrowser

import kotlin.jvm.internal.FunctionReferenceImpl

class UpdateSongCountFunction(arity: Int, obj: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, obj, owner, name, sig, flags), () -> Any? {

    override fun invoke(): Any? {
        val presenter = receiver as ListCollector
        val view = presenter.view
        if (view != null) {
            val list = presenter.state.sourceItems
            view.refreshItems(list?.size ?: 0)
        }
        return Unit
    }
}
