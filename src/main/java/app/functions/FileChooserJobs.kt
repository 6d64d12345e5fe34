package app.functions

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Job

/**
 * The dismiss action of the folder chooser's list (material-dialogs' file chooser adapter): a
 * folder listing still running in the background is cancelled when its dialog goes away. The
 * adapter keeps that job private, so it is read by its field name.
 */
object FileChooserJobs {

    @JvmStatic
    fun cancelListing(adapter: RecyclerView.Adapter<*>, dialog: MaterialDialog): Unit {
        val field = try {
            adapter.javaClass.getDeclaredField("listingJob")
        } catch (e: NoSuchFieldException) {
            return
        }
        field.isAccessible = true
        (field.get(adapter) as? Job)?.cancel()
    }
}
