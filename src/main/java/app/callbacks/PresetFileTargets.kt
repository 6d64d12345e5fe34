package app.callbacks

import app.equalizer.presets.PresetSaver
import app.helpers.ObservableUtils
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

/*
 * Members the equalizer screen's callbacks use that need nothing of the presenters.
 */

/** Deletes the preset file of that name from the equalizer's preset folder. */
fun PresetSaver.delete(context: android.content.Context, name: String): Boolean =
    File(presetDirectory, "$name.eq").delete()

/** The consumer that logs a stream's error. */
@Suppress("UNCHECKED_CAST")
private fun errorLogger(): Consumer<Throwable> = ObservableUtils.defaultConsumer() as Consumer<Throwable>

/** Subscribes [onNext] to the values; an error is logged. */
fun <T : Any> Flowable<T>.subscribeConsumer(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, errorLogger())

/** Subscribes [onNext] to the values; an error is logged. */
fun <T : Any> Observable<T>.subscribeConsumer(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, errorLogger())
