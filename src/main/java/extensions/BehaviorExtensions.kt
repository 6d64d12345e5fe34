package extensions

import android.content.Context
import android.graphics.PorterDuff
import android.view.Menu
import androidx.annotation.StyleRes
import app.functions.Aesthetic
import app.palette.model.ThemeColorScheme
import app.palette.model.ThemeManager
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.RefreshViewEvent
import prirelor.gmmp.util.Logger
import recycler.RecyclerHost

/** Tints the menu's icons with the theme's toolbar icon colour (primary text when none is set). */
fun Menu.tint() {
    val aesthetic = Aesthetic.DEFAULT ?: return
    val color = aesthetic.keyColor("toolbar_icon_color") ?: aesthetic.primaryTextColor()
    for (index in 0 until size()) {
        getItem(index).icon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}

/** The setting's value and its changes, until [scope] ends. */
fun <T : Any> Rx3Preference<T>.observeIn(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    asObservable().to(AutoDispose.autoDisposable(scope))

/** Calls [onValue] with each value; an error is logged. */
fun <T : Any> ObservableSubscribeProxy<T>.listen(onValue: (T) -> Unit): Disposable =
    subscribe({ onValue(it) }, { Logger.error("listen", "Stream failed", it) })

/** Calls [onValue] with each value; an error is logged. */
fun <T : Any> Observable<T>.collect(onValue: (T) -> Unit): Disposable =
    subscribe({ onValue(it) }, { Logger.error("collect", "Stream failed", it) })

/** The drag events of a list's rows while [host] shows them. */
fun <T : Any> Observable<T>.dragEvents(@Suppress("UNUSED_PARAMETER") host: RecyclerHost): Observable<T> = this

/**
 * Makes [theme] the base theme (dark or light) of the program's screens. When it differs from the
 * theme in use, the program's colour scheme is built again from it and the main screen is built
 * again in it (RefreshViewEvent).
 */
fun Aesthetic.applyBaseTheme(context: Context, @StyleRes theme: Int, isDark: Boolean) {
    val style = Aesthetic.STYLE_MAP[theme] ?: theme
    val changed = getThemeId() != style || this.isDark() != isDark
    getEditor()
        .putInt("activity_theme_default", style)
        .putBoolean("is_dark", isDark)
        .apply()
    if (changed) {
        ThemeManager.instance?.colorTheme = ThemeColorScheme(context)
        EventBus.getDefault().post(RefreshViewEvent())
    }
}
