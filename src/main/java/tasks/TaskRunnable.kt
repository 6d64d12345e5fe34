package tasks

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.belretix.BelreTixTask
import core.AppContext
import app.smartplaylist.SmartPlaylist
import prirelor.gmmp.work.delete.DeleteSmartFileWorker

/**
 * Background work handed to an executor; [kind] says which:
 * 1: the album shuffle ([BelreTixTask]) checks the queue again after enqueuing albums, so it is
 *    topped up until enough albums lie ahead;
 * 3: deletes the files of the smart playlists in the list (one DeleteSmartFileWorker each).
 */
class TaskRunnable(private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (target as BelreTixTask).topUpQueue()
            3 -> {
                val requests = (target as List<*>).mapNotNull { (it as SmartPlaylist).file }.map { file ->
                    OneTimeWorkRequest.Builder(DeleteSmartFileWorker::class.java)
                        .setInputData(Data.Builder().putString("smart", file.absolutePath).build())
                        .build()
                }
                if (requests.isNotEmpty()) WorkManager.getInstance(AppContext.context).enqueue(requests)
            }
        }
    }
}
