package app.callbacks

/** The screen's arguments. */
val app.nav.screens.NavigationEntry.args: android.os.Bundle get() = arguments
