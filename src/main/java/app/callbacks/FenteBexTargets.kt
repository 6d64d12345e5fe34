package app.callbacks

import app.fentebex.FenteBexManager

/** Whether the auto-DJ pool must be rebuilt (the library changed). */
val FenteBexManager.state: ViewStateFlags get() = synchronized(viewStateFlagsByTarget) { viewStateFlagsByTarget.getOrPut(this) { ViewStateFlags() } }
