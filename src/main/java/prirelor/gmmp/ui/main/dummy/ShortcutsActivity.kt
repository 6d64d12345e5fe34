/*
 * Starts MusicService, makes sure the shared service connection is bound, and reports the
 * shortcut's command as used. It then hands the command to a background task and closes without
 * showing anything. The steps run in order inside onCreate, and the activity finishes at the end
 * of the same call.
 */
package prirelor.gmmp.ui.main.dummy

import app.core.ServiceConnections as ConnectionHolder

import app.helpers.LogTagged
import app.util3.DebugLog
import app.media3.MediaActions
import app.playback.MusicServiceConnection
import app.tasks.TaskRunnable
import app.util.AppUtils.isAtLeastSdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Bundle

import prirelor.gmmp.playback.service.MusicService
import io.reactivex.rxjava3.schedulers.Schedulers

class ShortcutsActivity : Activity(), LogTagged {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Start the service.
        val serviceIntent = Intent(applicationContext, MusicService::class.java)

        // A failure to start the service is logged, not thrown, so the binding, the shortcut
        // report and the command still run.
        try {
            startService(serviceIntent)
        } catch (e: Throwable) {
            DebugLog.logErrorWithCause("safeRun", e.message, e)
        }

        // Bind the service.
        applicationContext.let {
            // The connection is shared through ConnectionHolder. A new one is bound before it is
            // stored. An existing one whose service is null is unbound and bound again, and one
            // with a live service is left as it is.
            var connection = ConnectionHolder.connection
            if (connection == null) {
                connection = MusicServiceConnection(it.applicationContext)
                connection.bind()
                ConnectionHolder.connection = connection
            } else {
                if (connection.service == null) {
                    DebugLog.info("MusicServiceConnection", "MusicService is null.  Rebinding MusicServiceConnection")
                    connection.unbind()
                    connection.bind()
                }
            }
        }

        // The command is null when the intent has no extras. It still goes to the task below.
        val command = intent?.extras?.getString("command")

        if (isAtLeastSdk(25)) {
            val shortcutManager = if (isAtLeastSdk(23)) {
                getSystemService(ShortcutManager::class.java)
            } else {
                getSystemService(MediaActions.systemServiceName(ShortcutManager::class.java)) as ShortcutManager
            }

            // Blank commands are not reported.
            if (!command.isNullOrBlank()) {
                shortcutManager.reportShortcutUsed(command)
            }
        }

        // The task runs on RxJava's io scheduler, so the finish() below does not wait for it.
        Schedulers.io().scheduleDirect(TaskRunnable(command, 1))

        finish()
    }

    companion object {
        const val NO_COMMAND = 0
    }
}
