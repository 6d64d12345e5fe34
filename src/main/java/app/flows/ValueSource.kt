package app.flows

/** Where an optional setting takes its value from. */
interface ValueSource {
    fun value(): Any?
}
