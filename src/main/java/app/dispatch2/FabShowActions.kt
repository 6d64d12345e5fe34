package app.dispatch2

import app.functions.ActionCallback
import app.nowplaying.FabLongPressedCallback

/** The FAB handler of a screen: taps run primaryProvider, long presses secondaryProvider. */
fun FabShowAction(observer: FabHost, primaryProvider: () -> Unit, secondaryProvider: () -> Unit): FabShowAction {
    val onTap: ActionCallback<Unit> = ActionCallback<Unit> { primaryProvider() }
    val onLongPress: FabLongPressedCallback = FabLongPressedCallback { secondaryProvider() }
    return FabShowAction(observer, onTap, onLongPress as FabLongPressedCallback?)
}
