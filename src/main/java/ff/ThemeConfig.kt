package ff

import androidx.annotation.StyleRes

/** The current theme's choices: dark or light, and the style of popup menus to match. */
class ThemeConfig(val isDark: Boolean) {
    @get:StyleRes
    val popupTheme: Int
        get() = if (isDark) androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark
        else androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light
}
