/*
 * Presenter for editing a group. restoreState reads a sub-group UUID and a playlist file path from
 * the bundle, moves the matching GroupRegistry group into state, and renumbers its tracks.
 * savePlaylist and updatePlaylistSettings then copy the playlist name and the event's mode into
 * whichever group state holds, and onDestroy removes the UUID's registry entry.
 */
package prirelor.gmmp.ui.smart.editor.group

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import prirelor.gmmp.ui.smart.editor.FennoNiaPresenter
import groupeditor.SmartEditorGroupState
import java.io.File
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import fennonia.GroupRegistry
import fennonia.FennoNiaEvent

class FennoNiaGroupPresenter(context: Context, intentBundle: Bundle?)
	: FennoNiaPresenter(context, intentBundle) {

	override val state = SmartEditorGroupState()

	override val layoutId: Int
		@LayoutRes
		get() = R.layout.frag_smart_editor_group

	override fun restoreState(bundle: Bundle?) {
		state.apply {
			// Sets each track's index to its list position (three tracks get 0, 1, 2) and
			// lastTrackId to the last track's id, or 0 when there are no tracks.
			fun sanitizeTracks() {
				val tracks = tracks()

				tracks.forEachIndexed { index, track ->
					track.index = index
				}

				val lastTrack = tracks.lastOrNull()
				lastTrackId = lastTrack?.id ?: 0L
			}

			bundle?.getString("fennoNiaState_subGroupUUID", "")?.let {
				subGroupUUID = it

				if (it.isNotBlank()) {
					// An unknown UUID keeps the current group, but its tracks are still
					// renumbered.
					GroupRegistry.groups.get(it)?.let {
						group = it
					}

					sanitizeTracks()
				}
			}

			bundle?.getString("fennoNiaState_playlistFileKey", null)?.let {
				playlistSettings.file = File(it)
			}
		}
	}

	override fun savePlaylist() {
		state.group.name = state.playlistName
	}

	override fun updatePlaylistSettings(event: FennoNiaEvent) {
		state.group.mode = event.mode
	}

	override fun onDestroy(lifecycleOwner: LifecycleOwner) {
		super.onDestroy(lifecycleOwner)

		state.subGroupUUID?.let {
			GroupRegistry.groups.remove(it)
		}
	}

	class Factory : PresenterFactoryBase<FennoNiaGroupPresenter>()
}
