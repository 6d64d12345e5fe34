package app.system

import androidx.core.content.ContextCompat
import core.AppContext

/** The system service name of a service class (AudioManager -> "audio"), as Context.getSystemService takes it. */
fun serviceNameFor(serviceClass: Class<*>): String =
    ContextCompat.getSystemServiceName(AppContext.context, serviceClass) ?: ""
