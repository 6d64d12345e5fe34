package options

import menuhost.HostMenuBehavior

/** The options (overflow) menu items of a screen (registered under MenuBehavior). */
open class OptionsMenuBehavior(menuRes: Int = 0) : HostMenuBehavior(menuRes)
