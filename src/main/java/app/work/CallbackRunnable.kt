/*
 * A Runnable that completes the completer with the block's result, or with the exception the block
 * throws.
 */
package app.work

import java.util.concurrent.atomic.AtomicBoolean
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer as ActionCallback

internal class CallbackRunnable(private val cancelled: AtomicBoolean, private val callback: ActionCallback<Any?>, private val block: () -> Any?) : Runnable
{
  override fun run()
  {
    val completer = callback
    val action = block

    // Checked only once, before the block runs; if the flag is already set, the completer is left
    // uncompleted.
    if (cancelled.get())
    {
      return
    }
    try
    {
      completer.set(action())
    }
    catch (t: Throwable)
    {
      completer.setException(t)
    }
  }
}
