package app.rx

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A stream values are pushed into (as a Consumer or with onNext) and that never terminates:
 * subscribers get the values pushed after they subscribed.
 */
class EventRelay<T : Any> : Observable<T>(), Consumer<T> {
    private val subject: PublishSubject<T> = PublishSubject.create()

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }

    override fun accept(value: T) {
        subject.onNext(value)
    }

    fun onNext(value: T) {
        subject.onNext(value)
    }
}
