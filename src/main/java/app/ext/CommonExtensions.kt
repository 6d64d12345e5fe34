package app.ext

import app.media3.MediaActions

/** Helpers for the platform's older ways of looking things up. */
object CommonExtensions {
    /** The Context service name of a system service class, for getSystemService(String). */
    @JvmStatic
    fun serviceName(type: Class<*>): String = MediaActions.systemServiceName(type)
}
