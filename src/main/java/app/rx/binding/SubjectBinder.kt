package app.rx.binding

import autodispose2.ScopeProvider
import autodispose2.autoDispose
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * Forwards the source's values into a subject for as long as the scope lasts (the subject itself
 * is not completed when the scope ends or the source fails).
 */
class SubjectBinder<T : Any>(private val source: Observable<T>, private val scope: ScopeProvider) {
    fun bindTo(subject: Observer<in T>) {
        source.autoDispose(scope).subscribe({ subject.onNext(it) }, { })
    }
}
