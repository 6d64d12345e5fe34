package util

import app.helpers.ObservableUtils
import app.smartplaylist.SmartPlaylist
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** The stream, disposed when [scope] ends. */
fun <T : Any> Observable<T>.bindToScope(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable(scope))

/** Subscribes [onNext]; errors are logged and swallowed (ObservableUtils.defaultErrorConsumer). */
@Suppress("UNCHECKED_CAST")
fun <T : Any> ObservableSubscribeProxy<T>.subscribeSafely(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, ObservableUtils.defaultErrorConsumer() as Consumer<in Throwable>)

/**
 * Smart playlists in the order of sort [mode]: 10 sorts by name, ignoring case (the editor's
 * list of playlists to link); other modes keep the given order. [descending] reverses it.
 */
fun sortItems(mode: Int, playlists: List<SmartPlaylist>, descending: Boolean): List<SmartPlaylist> {
    val sorted = if (mode == 10) playlists.sortedBy { it.name.lowercase() } else playlists
    return if (descending) sorted.reversed() else sorted
}

/** [name] as a file name: characters file systems reject (\ / : * ? " < > |) become '_'. */
fun toSafeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
