package app.callbacks

import prirelor.gmmp.ui.widget.WidgetConfigPresenter

/** The widget being set up: its layout and its background colour. */
class WidgetSetupConfig(private val presenter: WidgetConfigPresenter) {
    val layoutResId: Int get() = presenter.state.layoutId
    val background = Background()

    inner class Background {
        fun getColor(): Int = presenter.state.config.backgroundColor
        fun setColor(color: Int) {
            presenter.state.config.backgroundColor = color
        }
    }
}

val WidgetConfigPresenter.config: WidgetSetupConfig get() = WidgetSetupConfig(this)

/** The background colour shown behind the widget preview. */
fun app.colorpicker.ColorPickerView.updateBackgroundColor(color: Int) = setColor(color)
