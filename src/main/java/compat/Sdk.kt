package compat

import android.os.Build

/** Whether the device runs the given API level or a later one. */
fun isSdkAtLeast(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk
