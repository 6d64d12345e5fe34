package app.dialog

import android.content.Context
import app.event.GenericEvent

/**
 * The confirm action of a dialog; [kind] says what it does.
 * 14: the queue menu's "clear queue": the music service clears the queue (command 101).
 */
class DialogAction(private val kind: Int) : (Context) -> Any? {
    override fun invoke(context: Context): Any? {
        when (kind) {
            14 -> GenericEvent.postAction(101)
        }
        return Unit
    }
}
