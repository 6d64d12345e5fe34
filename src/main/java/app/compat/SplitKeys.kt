package app.compat

/** The setting key of this device kind: on tablets "grid" becomes "grid_split". */
fun String.withSplitSuffix(): String = MiscUtilsKt.withSplitSuffix(this)
