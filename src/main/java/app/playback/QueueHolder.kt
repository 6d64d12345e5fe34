package app.playback

/** Something that holds a queue player, which can be reset and loaded with a new list. */
interface QueueHolder {
    val player: Player?

    /** A player of a list of items. */
    interface Player {
        /** Forgets the list it holds. */
        fun reset()

        /** Takes items as its list. */
        fun load(items: List<*>)
    }
}
