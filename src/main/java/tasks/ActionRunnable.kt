package tasks

import prirelor.gmmp.ui.settings.preference.DownloadArtPreference
import prirelor.gmmp.work.art.FindAllArtWorker
import prirelor.gmmp.work.art.FindArtistArtWorker

/**
 * Work that a settings row hands off its click; [kind] says which.
 * 4: the art download row (DownloadArtPreference): mode 1 looks for artist pictures, any other
 * mode for all missing art; both as a manual run.
 */
class ActionRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val preference = target as DownloadArtPreference
                if (preference.mode == 1) {
                    FindArtistArtWorker.Enqueuer.enqueue(0, preference.context)
                } else {
                    FindAllArtWorker.Enqueuer.enqueue(preference.context, 0L, 0)
                }
            }
        }
    }
}
