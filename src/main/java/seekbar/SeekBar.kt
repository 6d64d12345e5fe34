package seekbar

/** Follows the seek bar: the user moved it to [position] (seconds). */
interface SeekBarChangeListener {
    fun onSeek(position: Int, fromUser: Boolean)
}

/** A view with a seek bar. */
interface SeekBarHost {
    fun setListener(listener: SeekBarChangeListener)
}
