package app.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

/**
 * The shared CastContext as a task (the form newer Cast framework releases offer). It is looked up
 * at once; the task fails when the Cast framework is not available on the device.
 */
object SharedCastContext {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getSharedInstance(context: Context, executor: Executor): Task<CastContext> =
        try {
            Tasks.forResult(CastContext.getSharedInstance(context))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}
