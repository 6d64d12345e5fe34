/*
 * Runs the suspend block in the given scope and completes the completer: a returned value is set,
 * cancellation marks it cancelled, and any other throwable becomes its exception.
 */
package app.work

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer as ActionCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class CallbackCoroutine(private val block: suspend CoroutineScope.() -> Any?, private val callback: ActionCallback<Any?>)
{
  suspend fun run(scope: CoroutineScope)
  {
    try
    {
      callback.set(scope.block())
    }
    catch (c: CancellationException)
    {
      // Caught before Throwable, so cancellation is reported as cancelled rather than as a
      // failure.
      callback.setCancelled()
    }
    catch (t: Throwable)
    {
      callback.setException(t)
    }
  }
}
