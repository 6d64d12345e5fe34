package app.navigation

import app.nav.screens.NavigationEntry
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

/** Opens screens by posting their entries to the main screen (MainPresenter.onEvent). */
object Navigator {
    /** A stream that, when subscribed, posts [entry] and emits it. */
    @JvmStatic
    fun navigateTo(entry: NavigationEntry): Observable<NavigationEntry> =
        Observable.fromCallable {
            EventBus.getDefault().post(entry)
            entry
        }
}
