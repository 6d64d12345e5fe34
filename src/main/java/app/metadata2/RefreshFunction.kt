package app.metadata2

/** Reloads the metadata creator's list after a row changed. */
fun interface RefreshFunction {
    fun invoke()
}
