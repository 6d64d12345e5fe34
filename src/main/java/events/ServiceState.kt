package events

/** The playback service's state as last reported (0 stopped, 1 paused, 2 playing). */
object ServiceState {
    @Volatile
    private var state = 0

    @JvmStatic
    fun current(): Int = state

    @JvmStatic
    fun set(value: Int) {
        state = value
    }
}
