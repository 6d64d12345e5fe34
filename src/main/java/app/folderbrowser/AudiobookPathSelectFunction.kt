/*
 * A bound function reference whose invoke runs one of three actions on its receiver, chosen by
 * actionId. Ids 0 and 1 refresh player state on a ListCollector or a MiniPlayerController; other
 * ids post a folder-select event on the default EventBus.
 */
package app.folderbrowser

import core.AppContext
import app.nav.screens.FolderSelectScreen as PathSelectEvent
import org.greenrobot.eventbus.EventBus
import app.miniplayer.MiniPlayerController
import app.ui.tracklist.MetadataPresenter
import kotlin.jvm.internal.FunctionReferenceImpl
import prirelor.gmmp.R

class AudiobookPathSelectFunction(arity: Int, obj: Any?, owner: Class<*>, name: String, sig: String, flags: Int, val actionId: Int) :
    FunctionReferenceImpl(arity, obj, owner, name, sig, flags), () -> Any? {

    /**
     * Binds MetadataPresenter.showAudiobookPathSelect with actionId 2, which takes the else
     * branch.
     */
    constructor(obj: Any?) : this(0, obj, MetadataPresenter::class.java, "showAudiobookPathSelect", "showAudiobookPathSelect()V", 0, 2)

    override fun invoke(): Any? {
        return when (actionId) {
            0 -> {
                val presenter = receiver as ListCollector
                presenter.refreshPlayerState()
                Unit
            }
            1 -> {
                val presenter = receiver as MiniPlayerController
                presenter.refreshPlayerState()
                Unit
            }
            else -> {
                receiver as MetadataPresenter
                val bus = EventBus.getDefault()
                // Without resources the title is empty. The event carries the title, the key
                // "audiobook_paths" and an empty path list.
                val title = AppContext.resources?.getString(R.string.audiobook_folders) ?: ""
                val paths = arrayListOf<String>()
                bus.post(PathSelectEvent(title, "audiobook_paths", paths))
                Unit
            }
        }
    }
}
