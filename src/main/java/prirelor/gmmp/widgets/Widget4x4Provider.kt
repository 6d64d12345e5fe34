/*
 * Provides the 4x4 widget. It has one fixed layout whatever the background type, four text lines
 * and a default config cached as JSON, and among these providers it alone takes its cover size
 * from the 4x4 dimension.
 */
package prirelor.gmmp.widgets

import android.graphics.Color
import core.AppContext
import prirelor.gmmp.R
import app.media.AppUtils
import app.widget.AbstractWidgetProvider
import app.widget.WidgetConfig
import app.widgets.WidgetTextFormats

class Widget4x4Provider : AbstractWidgetProvider() {

  object ConfigFactory {
    /**
     * Defaults are background type 0, black at alpha 0x7f, and the same five control events as the
     * other providers.
     */
    fun createDefaultConfig(): WidgetConfig = WidgetConfig(
      WidgetTextFormats.getWidgetTextFormat(Widget4x4Provider::class),
      0, Color.argb(0x7f, 0x00, 0x00, 0x00),
      arrayListOf(
        201, 5,
        3, 4,
        200
      )
    )
  }

  val cellCount = 4

  val defaultConfigJson: String = AppUtils.toJson(ConfigFactory.createDefaultConfig())

  /**
   * Pixel size from widget_4x4_cover_size_normal, truncated to an Int; 0 when resources are
   * unavailable.
   */
  override fun getImageSize(config: WidgetConfig): Int =
    (AppContext.resources?.getDimension(R.dimen.widget_4x4_cover_size_normal) ?: 0f).toInt()

  override fun getDefaultConfig(): String = defaultConfigJson

  override fun getLayoutId(config: WidgetConfig): Int = R.layout.widget_4x4_layout

  override fun getTextViewCount(): Int = cellCount
}
