package app.tageditor

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.nav.screens.AlbumArtSelectorPage
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R

/** What the tag editor's two buttons do (track mode). They may be called off the main thread. */
object TagEditorButtons {

    /** The lyrics button: edits the lyrics that the save writes with the other fields. */
    @JvmStatic
    fun editLyrics(fragment: TagEditorFragment) {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val loader = fragment.presenter ?: return@runOnUiThread
            val input = EditText(activity)
            input.setText(loader.state.lyrics ?: "")
            AlertDialog.Builder(activity)
                .setTitle(R.string.lyrics)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> loader.state.lyrics = input.text.toString() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /**
     * The art button: opens the art selector for the edited file under a request id; its answer
     * (a sticky AlbumArtSelectorResponse with that id) is read when the editor shows again.
     */
    @JvmStatic
    fun chooseArt(fragment: TagEditorFragment) {
        val loader = fragment.presenter ?: return
        val requestId = loader.state.trackIds.firstOrNull() ?: System.currentTimeMillis()
        loader.state.albumId = requestId
        val page = AlbumArtSelectorPage()
        page.arguments.putLong("requestId", requestId)
        loader.resolveArtPath()?.let { page.arguments.putString("track_uri", it) }
        EventBus.getDefault().post(page)
    }
}
