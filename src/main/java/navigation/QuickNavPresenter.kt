package navigation

import quicknav.QuickNavTarget

/** A presenter whose screen shows the quick navigation buttons. */
interface QuickNavPresenter : QuickNavTarget
