package event

import app.event.GenericEvent

/** Commands for the music service, posted as GenericEvent(action, value) (MusicService handles them). */
object PlaybackCommands {
    /** Command 13 seeks to the value in milliseconds, for example. */
    @JvmStatic
    fun sendCommandWithValue(command: Int, value: Int) = GenericEvent.postData(command, value)

    /** A command without a value: 2 pauses, 100 stops after the current track, for example. */
    @JvmStatic
    fun sendCommand(command: Int) = GenericEvent.postAction(command)
}
