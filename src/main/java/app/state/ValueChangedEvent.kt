package app.state

/** A setting of the main screen changed to [value] (the drawer reads whether to hide its toggle). */
class ValueChangedEvent(@JvmField val value: Any?)
