package app.mappers

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import io.reactivex.rxjava3.functions.Function

/**
 * Looks up the shared cast context (on the main thread, where the cast framework wants it) and
 * hands it on as a finished task. It throws when the device has no cast support.
 */
class ContextMapper(private val context: Context) : Function<Any, Task<CastContext>> {
    override fun apply(ignored: Any): Task<CastContext> = Tasks.forResult(CastContext.getSharedInstance(context))
}
