package playback

/** A player that takes commands (e.g. that a crossfade finished) through its command queue. */
interface PlaybackEngine {
    val commands: Commands

    /** Where the player's commands are sent. */
    fun interface Commands {
        fun send(command: Any)
    }
}
