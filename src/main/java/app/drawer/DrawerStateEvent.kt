package app.drawer

/** Opens (value true) or closes (false) the navigation drawer of the main view. */
class DrawerStateEvent(@JvmField val value: Any?)
