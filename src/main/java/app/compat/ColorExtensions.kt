package app.compat

import app.util.AppUtils

/** Whether this colour is dark (not light by AppUtils.isLightColor: luminance at most 0.5). */
val Int.isDarkColor: Boolean
    get() = !AppUtils.isLightColor(this)
