package app.async.observers

import io.reactivex.rxjava3.functions.Consumer

/** Receives a task's result, or its error. */
class ResultObserver<T>(private val onResult: (T) -> Unit, private val onError: Consumer<Throwable>) {

    fun onSuccess(value: T) {
        onResult(value)
    }

    fun onError(error: Throwable) {
        onError.accept(error)
    }
}
