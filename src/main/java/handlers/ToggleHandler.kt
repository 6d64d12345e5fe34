package handlers

/** Receives the new state of a switch. */
interface ToggleHandler {
    fun invoke(enabled: Boolean)
}
