package app.platform

import android.os.Build

/** Whether the device runs the given API level or a later one. */
fun isAtLeastSdk(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk
