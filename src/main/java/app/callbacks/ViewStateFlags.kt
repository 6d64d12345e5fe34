package app.callbacks

import java.util.WeakHashMap

internal val viewStateFlagsByTarget = WeakHashMap<Any, ViewStateFlags>()

/** The view state the callbacks keep for a target that has no field of its own for it. */
class ViewStateFlags {
    var viewMode = -1
    var tabIndex = 0
    var lastTabIndex = -1
    /** Set when the library changed: the target rebuilds what it drew from it on next use. */
    var dirty = false
}
