package app.effects

import actions.OpenUrlEvent
import app.ui.base.BasePresenter
import browser.UrlHandler
import kotlin.reflect.KClass

/**
 * Hands an event to the handler of the given kind: an [OpenUrlEvent] to [UrlHandler], anything
 * else onto the event bus.
 */
internal fun BasePresenter<*>.dispatch(handler: KClass<*>, event: Any) {
    if (handler == UrlHandler::class && event is OpenUrlEvent) {
        UrlHandler.open(event)
    } else {
        org.greenrobot.eventbus.EventBus.getDefault().post(event)
    }
}
