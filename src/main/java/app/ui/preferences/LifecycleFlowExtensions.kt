package app.ui.preferences

import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/** The source's values on the main thread, until the owner's matching lifecycle end. */
fun <T : Any> LifecycleOwner.lifecycleFlow(source: Observable<T>): ObservableSubscribeProxy<T> =
    source.observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))

/** A stored setting's values, the current one first, until the owner's matching lifecycle end. */
fun <T : Any> LifecycleOwner.lifecycleFlow(source: Rx3Preference<T>): ObservableSubscribeProxy<T> =
    lifecycleFlow(source.asObservable())
