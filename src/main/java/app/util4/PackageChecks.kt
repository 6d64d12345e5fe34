package app.util4

import android.content.Context
import android.content.pm.PackageManager

/** Whether the app with this package name is installed on the device. */
fun isPackageInstalled(context: Context, packageName: String): Boolean =
    try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
