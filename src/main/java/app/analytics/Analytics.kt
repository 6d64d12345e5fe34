package app.analytics

import app.tracking.AnalyticsEvent
import org.greenrobot.eventbus.EventBus

/** Usage events are posted on the event bus; nothing is sent out of the app. */
object Analytics {
    @JvmStatic
    fun logEvent(event: AnalyticsEvent) {
        EventBus.getDefault().post(event)
    }
}
