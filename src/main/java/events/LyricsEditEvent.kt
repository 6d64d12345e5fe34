package events

/** Asks for the lyrics editor on [lyrics]; [onSave] gets the edited text. */
class LyricsEditEvent(val lyrics: String?, val onSave: (String) -> Unit)
