package app.state

import app.logging.logError
import app.tags.AudioTag
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The tags of a folder listing that are read after the listing is shown (delayed tags of large
 * folders): add() collects them, load() reads them off the main thread and then reports on the
 * main thread, cancel() drops the pending ones and stops a running read.
 */
class ExtraState {
    private val pending = ArrayList<AudioTag>()
    private var loading: Disposable? = null

    fun add(tag: AudioTag) {
        synchronized(pending) { pending.add(tag) }
    }

    fun cancel() {
        loading?.dispose()
        loading = null
        synchronized(pending) { pending.clear() }
    }

    fun load(onLoaded: () -> Unit) {
        val batch = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        if (batch.isEmpty()) return
        val next = Completable.fromAction { batch.forEach { it.load() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded() }, { e -> logError("Cannot read delayed tags", e) })
        loading = loading?.let { CompositeDisposable(it, next) } ?: next
    }
}
