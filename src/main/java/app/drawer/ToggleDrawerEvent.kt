package app.drawer

/** Asks the main screen to open the drawer when it is closed, and close it when it is open. */
class ToggleDrawerEvent
