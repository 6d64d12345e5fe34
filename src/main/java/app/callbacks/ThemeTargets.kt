package app.callbacks

/** Writes the system bar colours of the theme: the status bar, then the navigation bar. */
class ThemeColorEditor(private val aesthetic: app.functions.Aesthetic) {
    fun setColors(statusBarColor: Int, navigationBarColor: Int): ThemeColorEditor {
        aesthetic.getEditor()
            .putInt(attributes.ThemeAttributes.getStatusBarColorName(aesthetic), statusBarColor)
            .putInt(attributes.ThemeAttributes.getAttributeName(aesthetic, android.R.attr.navigationBarColor), navigationBarColor)
        return this
    }

    fun commit(): Boolean = aesthetic.getEditor().commit()
}

fun app.functions.Aesthetic.colorEditor() = ThemeColorEditor(this)
