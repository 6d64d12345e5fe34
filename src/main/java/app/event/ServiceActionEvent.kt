package app.event

/** Asks the music service to run an action (a GenericEvent with the action number). */
object ServiceActionEvent {
    @JvmStatic
    fun post(action: Int) = GenericEvent.postAction(action)
}
