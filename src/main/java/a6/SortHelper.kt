package a6

import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Observable

/** Helpers of the middle-generation lists' streams (sorting and scoping). */
object SortHelper {
    /** Binds a stream to [scope]: apply it to the stream. */
    class ScopedConverter(private val scope: ScopeProvider) {
        fun <T : Any> apply(source: Observable<T>): ObservableSubscribeProxy<T> =
            source.to(AutoDispose.autoDisposable(scope))
    }

    @JvmStatic
    fun autoDisposable(scope: ScopeProvider): ScopedConverter = ScopedConverter(scope)
}
