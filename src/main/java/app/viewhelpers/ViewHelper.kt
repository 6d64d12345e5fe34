package app.viewhelpers

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/** The clicks of a view as a stream (one Unit a click), while subscribed. */
class ViewHelper(private val view: View) : Observable<Unit>() {
    override fun subscribeActual(observer: Observer<in Unit>) {
        view.clicks().subscribe(observer)
    }
}
