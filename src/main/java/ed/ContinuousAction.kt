package ed

/** An action that follows a continuous gesture: update gets its current amount. */
interface ContinuousAction {
    fun update(amount: Float)
}
