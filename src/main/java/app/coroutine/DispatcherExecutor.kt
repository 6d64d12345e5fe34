package app.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

/** An Executor that hands each command to a coroutine dispatcher; the dispatcher stays reachable for unwrapping. */
class DispatcherExecutor(@JvmField val dispatcher: CoroutineDispatcher) : Executor {

    override fun execute(command: Runnable) {
        if (dispatcher.isDispatchNeeded(EmptyCoroutineContext)) {
            dispatcher.dispatch(EmptyCoroutineContext, command)
        } else {
            command.run()
        }
    }

    override fun toString(): String = dispatcher.toString()
}
