package app.serialization

import app.media.AppUtils

/** This object as JSON text (the program's Gson set-up). */
fun Any.toJson(): String = AppUtils.toJson(this)
