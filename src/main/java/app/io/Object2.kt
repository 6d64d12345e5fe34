package app.io

/** Closing helpers. */
object Object2 {
    /** Closes [closeable] after [error]; a failure to close is added to [error] as suppressed. */
    @JvmStatic
    fun closeWithSuppressed(closeable: AutoCloseable?, error: Throwable) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (t: Throwable) {
            if (t !== error) error.addSuppressed(t)
        }
    }
}
