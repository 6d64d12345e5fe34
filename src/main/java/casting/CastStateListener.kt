package casting

/** Told when the cast state changes. */
interface CastStateListener {
    fun onStateChanged()
}
