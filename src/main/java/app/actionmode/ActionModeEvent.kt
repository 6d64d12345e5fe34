package app.actionmode

/** Asks the main view to start an action mode; value is the ActionMode.Callback. */
open class ActionModeEvent(@JvmField val value: Any?)
