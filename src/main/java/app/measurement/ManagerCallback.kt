package app.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedDispatcher
import kotlin.jvm.internal.Lambda

// Mode 0 builds a measurement manager for the captured context; any other mode
// forwards back progress to the in-progress or last enabled callback.
internal class ManagerCallback(
    private val target: Any,
    private val mode: Int,
) : Lambda<Any>(1), Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any {
        if (mode != 0) {
            val backEvent = p1 as BackEventCompat
            val dispatcher = target as OnBackPressedDispatcher

            // An in-progress callback takes precedence; otherwise the last enabled callback in the
            // list gets the progress. With no such callback the event is dropped.
            dispatcher.dispatchOnBackProgressed(backEvent)

            return Unit
        }

        val context = p1 as Context
        // Built from the captured target; p1 must still be a Context or the cast above throws.
        return MeasurementManagerApi(
            MeasurementManager.get(target as Context)
        )
    }
}
