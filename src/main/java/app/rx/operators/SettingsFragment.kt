package app.rx.operators

import app.rx.subjects.SimpleSubject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

/**
 * The answers of a permission request as a stream: [subject], with [onSubscribe] told about each
 * subscription.
 */
class SettingsFragment(private val subject: SimpleSubject<*>, private val onSubscribe: Consumer<Any>) {
    fun observable(): Observable<Any> =
        @Suppress("UNCHECKED_CAST")
        (subject as Observable<Any>).doOnSubscribe { onSubscribe.accept(it) }
}
