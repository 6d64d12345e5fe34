package app.version

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The version code of the installed app, 0 when the package manager does not know it. */
fun getVersionCode(context: Context): Int {
    return try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        PackageInfoCompat.getLongVersionCode(info).toInt()
    } catch (e: Exception) {
        0
    }
}
