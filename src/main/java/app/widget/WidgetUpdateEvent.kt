/*
 * Asks one provider class to redraw only the listed widget ids.
 */
package app.widget

import kotlin.reflect.KClass

data class WidgetUpdateEvent(
        val providerClass: KClass<out AbstractWidgetProvider>,
        val appWidgetIds: List<Int>
)
