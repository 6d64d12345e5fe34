package wc

/** An action that a gesture, a button or a menu item of the player screens can run. */
interface SharedAction {
    fun execute()
}
