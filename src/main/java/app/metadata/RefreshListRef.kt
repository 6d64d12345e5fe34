package app.metadata

/** Shows the selected category's lines again after the metadata list changed. */
fun interface RefreshListRef {
    fun invoke()
}
