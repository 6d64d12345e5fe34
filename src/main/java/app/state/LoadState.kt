package app.state

/**
 * The state of a load (SongFilter kind 6): idle, pending, in progress (with its order: a later
 * stage has a higher order) or closed.
 */
abstract class LoadState(@JvmField val order: Int)

object IdleState : LoadState(0)

class PendingState : LoadState(0)

class ProgressState(order: Int) : LoadState(order)

class ClosedState : LoadState(Int.MAX_VALUE)
