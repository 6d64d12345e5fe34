package app.event

/** Sends a command to the music service (GenericEvent with the command number: 101 clear queue, 102 shuffle queue...). */
fun postCommand(command: Int) = GenericEvent.postAction(command)
