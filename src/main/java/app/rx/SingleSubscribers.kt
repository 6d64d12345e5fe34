package app.rx

import app.helpers.ObservableUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes [onSuccess] to the single's value; an error is logged. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Single<T>.subscribeSingle(onSuccess: (T) -> Unit): Disposable =
    subscribe(Consumer { onSuccess(it) }, ObservableUtils.defaultConsumer() as Consumer<in Throwable>)
