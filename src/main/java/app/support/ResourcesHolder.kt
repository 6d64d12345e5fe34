package app.support

import android.content.res.Resources
import app.core.AppResources

/** The application's resources for code without a context; null until the application has set them. */
object ResourcesHolder {
    @JvmStatic
    val res: Resources?
        get() = AppResources.resources
}
