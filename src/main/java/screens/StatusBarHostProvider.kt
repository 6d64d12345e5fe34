package screens

import fb.PresenterOwner
import statusbar.StatusBarHost

/** A presenter's view that has its own status bar background. */
interface StatusBarHostProvider : StatusBarHost, PresenterOwner
