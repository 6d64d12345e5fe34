package app.actions

import android.content.Context
import java.io.File

/** Whether the app may change or delete [file]: it exists and can be written. */
fun Context.isFileSafe(file: File): Boolean = file.exists() && file.canWrite()
