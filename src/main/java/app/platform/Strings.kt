package app.platform

/** A string resource of the app. */
fun getString(resId: Int): String = core.AppContext.getString(resId)
