package yc

/** Asks the screen to end its action mode. */
class CancelActionModeEvent

/** Asks the activity to open an action mode for the behavior. */
class StartActionModeEvent(val behavior: ActionModeBehavior<*>)
