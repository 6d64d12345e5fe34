/*
 * Serves as a no-argument function reference with two behaviours chosen by kind. Kind 1 stands for
 * the back-press dispatcher's updateEnabledCallbacks and does nothing when invoked. Any other kind
 * opens the system battery-optimization settings through the target presenter's context. The
 * owner, name and signature given to FunctionReferenceImpl follow the same kind.
 */
package app.callbacks2

import android.content.Intent
import android.provider.Settings
import androidx.activity.OnBackPressedDispatcher
import app.util3.DebugLog
import prirelor.gmmp.ui.main.MainPresenter
import kotlin.jvm.internal.FunctionReferenceImpl

class BatteryOptimizationAction(
    target: Any?,
    private val kind: Int,
) : FunctionReferenceImpl(
    0,
    target,
    if (kind != 1) MainPresenter::class.java else OnBackPressedDispatcher::class.java,
    if (kind != 1) "openBatteryOptimizationsUi" else "updateEnabledCallbacks",
    if (kind != 1) "openBatteryOptimizationsUi()V" else "updateEnabledCallbacks()V",
    0
), () -> Any? {
    override fun invoke(): Any? {
        if (kind == 1) {
            // The dispatcher's updateEnabledCallbacks is private to the activity library, which
            // runs it itself when a callback's enabled state changes.
            return Unit
        }
        // For any kind other than 1, the target must be a MainPresenter; otherwise this cast
        // throws, outside the try.
        val presenter = receiver as MainPresenter
        try {
            presenter.context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        } catch (ex: Throwable) {
            // Failures, such as no activity handling the intent, are logged and not rethrown.
            DebugLog.log("safeRun", ex.message, ex)
        }
        return Unit
    }
}
