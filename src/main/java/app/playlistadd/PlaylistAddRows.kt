package app.playlistadd

import android.content.Context
import androidx.lifecycle.Lifecycle
import app.playlistlist.PickerViewHolder
import app.playlistlist.PlaylistAdapter
import app.widgets.ListItem

/** A playlist row of the "add to playlist" picker (the same row as the playlist list's). */
typealias PlaylistAddViewHolder = PickerViewHolder

/** The rows of the "add to playlist" picker, shown while [lifecycle] lives. */
class PlaylistAddAdapter(context: Context, viewMode: Int, lines: List<ListItem>, val lifecycle: Lifecycle) :
    PlaylistAdapter(context, viewMode, lines)
