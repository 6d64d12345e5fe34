package androidx.activity

import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable

/**
 * A project helper the middle-generation presenters name under this package (not the activity
 * library): l(owner, source) is the setting's value and changes (or the stream) until the
 * owner's lifecycle ends; the same as app.helpers.LiveDataFlows.observe(source, owner), typed.
 */
object e_2 {
    @JvmStatic
    fun <T : Any> l(owner: LifecycleOwner, source: Rx3Preference<T>): ObservableSubscribeProxy<T> =
        l(owner, source.asObservable())

    @JvmStatic
    fun <T : Any> l(owner: LifecycleOwner, source: Observable<T>): ObservableSubscribeProxy<T> =
        source.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
}
