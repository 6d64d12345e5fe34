package app.viewhelpers

import android.view.View
import com.jakewharton.rxbinding4.view.longClicks
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * The long clicks of a view as a stream (one Unit each); handled says whether a long click is
 * consumed.
 */
class ViewHelperWithPredicate(private val view: View, private val handled: () -> Boolean) : Observable<Unit>() {
    override fun subscribeActual(observer: Observer<in Unit>) {
        view.longClicks(handled).subscribe(observer)
    }
}
