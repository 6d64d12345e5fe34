/*
 * Provides the 4x1 widget, whose layout depends on the config's background type. The class is
 * open, but cover size, default config and the two text lines are final overrides, so a subclass
 * can only change getLayoutId.
 */
package prirelor.gmmp.widgets

import android.graphics.Color
import core.AppContext
import prirelor.gmmp.R
import app.media.AppUtils
import app.widget.AbstractWidgetProvider
import app.widget.WidgetConfig
import app.widgets.WidgetTextFormats

open class Widget4x1Provider : AbstractWidgetProvider() {

  object ConfigFactory {
    /**
     * The default background type is 2, so a new widget starts on the _img layout; the colour and
     * control events match the other providers.
     */
    fun createDefaultConfig(): WidgetConfig = WidgetConfig(
      WidgetTextFormats.getWidgetTextFormat(Widget4x1Provider::class),
      2, Color.argb(0x7f, 0x00, 0x00, 0x00),
      arrayListOf(
        201, 5,
        3, 4,
        200
      )
    )
  }

  val cellCount = 2

  val defaultConfigJson: String = AppUtils.toJson(ConfigFactory.createDefaultConfig())

  final override fun getImageSize(config: WidgetConfig): Int =
    (AppContext.resources?.getDimension(R.dimen.widget_2x2_cover_size_normal) ?: 0f).toInt()

  final override fun getDefaultConfig(): String = defaultConfigJson

  /**
   * Types 2 and 3 pick widget_4x1_constraint_img and any other value picks widget_4x1_constraint.
   * Example: the default config (type 2) gives the _img layout and type 0 gives the plain one.
   */
  override fun getLayoutId(config: WidgetConfig): Int =
    when (config.backgroundType) {
      2 ->
        R.layout.widget_4x1_constraint_img
      3 ->
        R.layout.widget_4x1_constraint_img
      else -> R.layout.widget_4x1_constraint
    }

  final override fun getTextViewCount(): Int = cellCount
}
