package app.results

import app.events.GestureEventListener
import app.http.HttpRequest
import app.target.TargetHolder
import app.tasks2.CompletionListener

/** Something that fetches results and shows pictures with a transition. */
interface ResultSource {
    /** Shows [any] in [g]; true when it was shown with a transition. */
    fun transition(any: Any?, g: TargetHolder): Boolean

    /** Fetches the results of [request] and hands them to [listener]. */
    fun fetchResults(request: HttpRequest, listener: GestureEventListener)

    fun isSupported(): Boolean
}

/** Hands a fetched result (or its error) on to a listener. */
class ResultForwarder(val source: ResultSource, val listener: GestureEventListener) : CompletionListener<Any?> {
    override fun onComplete(ex: Exception?, result: Any?) {
        listener.onResult(ex, result)
    }
}
