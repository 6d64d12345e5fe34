/*
 * Packs one of three deferred jobs into a single Runnable, chosen by kind when run() executes: 0
 * prepares the running thread from a NamedThreadFactory and then runs the payload Runnable, 1
 * checks battery optimization for a Context and may post a dialog event, and any other kind
 * forwards target and payload to ShowOperationState.dispatchShowEvent. target and payload are cast
 * to the type each branch needs, so whoever builds the task must pair them with the kind.
 */
package app.executor

import app.callbacks2.BatteryOptimizationAction
import android.content.Context
import android.os.PowerManager
import android.os.Process
import android.os.StrictMode
import org.greenrobot.eventbus.EventBus
import android.os.Build
import com.unity3d.services.ads.operation.show.ShowOperationState
import core.AppContext
import app.event.ShowOneTimeDialogEvent
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter

class BackgroundTask(
        @JvmField val kind: Int, @JvmField val target: Any?, @JvmField val payload: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                target as NamedThreadFactory
                // Priority and StrictMode policy are set on the current thread before the payload
                // runs, so the payload runs under them; a null policy leaves the thread's existing
                // one in place.
                Process.setThreadPriority(target.priority)
                target.threadPolicy?.let { StrictMode.setThreadPolicy(it) }
                (payload as Runnable).run()
            }
            1 -> {
                target as Context

                val powerManager: PowerManager? =
                        if (Build.VERSION.SDK_INT >= 23) {
                            target.getSystemService(PowerManager::class.java)
                        } else {
                            target.getSystemService(Context.POWER_SERVICE) as PowerManager
                        }

                // Below API 23 this branch does nothing, so the dialog can only appear on 23 and
                // up, which is also the only path that reaches the non-null assertion on
                // powerManager.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!powerManager!!.isIgnoringBatteryOptimizations(target.packageName)) {
                        EventBus.getDefault().post(
                                ShowOneTimeDialogEvent(
                                        AppContext.resources?.getString(
                                                R.string.playback_stop_or_interruption_label
                                        ) ?: "",
                                        AppContext.resources?.getString(
                                                R.string.battery_optimization_message
                                        ) ?: "",
                                        (BatteryOptimizationAction(payload as MainPresenter, 0))))
                    }
                }
            }
            else -> {
                ShowOperationState.dispatchShowEvent(
                        target as ShowOperationState?,
                        payload as String?
                )
            }
        }
    }
}
