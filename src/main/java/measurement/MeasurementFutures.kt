/*
 * Exposes measurement API calls as TaskFuture results. Each forwarding method in
 * MeasurementFuturesImpl runs its delegate call in a coroutine on a fresh background-dispatcher
 * scope and passes it to ResultBridge.toResult. The companion's create picks the delegate by
 * platform level: on API 33 and above with an AdServices version of at least 5 it wraps the system
 * MeasurementManager, and on API 31–32 with an SDK extension version of at least 9 it obtains one
 * through ManagerCallback. Otherwise it returns null, so callers must check for null before making
 * any call.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.InputEvent
import app.bridge.ResultBridge
import app.coroutine.BackgroundDispatchers
import app.coroutine.ScopeFactory
import app.measurement.ManagerCallback
import app.measurement.MeasurementApi
import app.measurement.MeasurementManagerApi
import app.measurement.RegistrationRequest
import app.measurement.SourceRegistrationRequest
import app.measurement.WebSourceRegistration
import app.measurement.WebTriggerRegistration
import app.util5.AppUtils
import app.version.AdServicesVersion
import app.version.SdkExtensionVersion
import util.concurrent.TaskFuture

abstract class MeasurementFutures {
    /**
     * Each of the four forwarding methods builds a new scope per call instead of sharing one
     * across calls.
     */
    class MeasurementFuturesImpl(val delegate: MeasurementApi) : MeasurementFutures() {
        override fun getMeasurementApiStatus(): TaskFuture<Int> {
            return ResultBridge.toResult(
                AppUtils.createAsyncCoroutine(ScopeFactory.create(BackgroundDispatchers.dispatcher)) {
                    delegate.getMeasurementApiStatus()
                }
            )
        }

        /**
         * inputEvent may be null and is passed to the delegate as-is.
         */
        override fun registerSource(uri: Uri, inputEvent: InputEvent?): TaskFuture<Unit> {
            return ResultBridge.toResult(
                AppUtils.createAsyncCoroutine(ScopeFactory.create(BackgroundDispatchers.dispatcher)) {
                    delegate.registerSource(uri, inputEvent)
                }
            )
        }

        override fun registerTrigger(trigger: Uri): TaskFuture<Unit> {
            return ResultBridge.toResult(
                AppUtils.createAsyncCoroutine(ScopeFactory.create(BackgroundDispatchers.dispatcher)) {
                    delegate.registerTrigger(trigger)
                }
            )
        }

        fun deleteRegistrations(
            deletionRequest: RegistrationRequest?,
        ): TaskFuture<Unit> {
            return ResultBridge.toResult(
                AppUtils.createAsyncCoroutine(ScopeFactory.create(BackgroundDispatchers.dispatcher)) {
                    // The request itself is passed on to the delegate
                    delegate.deleteRegistrations(deletionRequest)
                }
            )
        }

        fun registerWebSource(request: SourceRegistrationRequest): TaskFuture<Unit> {
            throw NullPointerException()
        }

        fun registerWebTrigger(request: WebTriggerRegistration): TaskFuture<Unit> {
            throw NullPointerException()
        }

        fun registerAppTrigger(request: WebSourceRegistration): TaskFuture<Unit> {
            throw NullPointerException()
        }
    }

    abstract fun getMeasurementApiStatus(): TaskFuture<Int>

    /**
     * A null inputEvent is allowed by the signature.
     */
    abstract fun registerSource(
        uri: Uri,
        inputEvent: InputEvent?,
    ): TaskFuture<Unit>

    abstract fun registerTrigger(trigger: Uri): TaskFuture<Unit>

    companion object {
        // Returns null whenever no delegate can be obtained for the running platform level.
        fun create(context: Context): MeasurementFuturesImpl? {
            // The extension version is queried once ahead of the check below
            if (Build.VERSION.SDK_INT >= 33) {
                AdServicesVersion.version()
            }
            val api: MeasurementApi? = if (Build.VERSION.SDK_INT >= 33 && AdServicesVersion.version() >= 5) {
                val manager =
                    context.getSystemService(MeasurementManager::class.java)
                MeasurementManagerApi(manager)
            } else if (Build.VERSION.SDK_INT in 31..32 && SdkExtensionVersion.version() >= 9) {
                try {
                    // The nullable cast lets a null from invoke fall through to a null result,
                    // while a non-null value of another type throws ClassCastException.
                    ManagerCallback(context, 0).invoke(context) as MeasurementApi?
                } catch (e: NoClassDefFoundError) {
                    if (Build.VERSION.SDK_INT in 31..32) {
                        SdkExtensionVersion.version()
                    }
                    null
                }
            } else {
                null
            }

            return if (api != null) MeasurementFuturesImpl(api) else null
        }
    }
}
