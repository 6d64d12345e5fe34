/*
 * Dispatches a single callback entry point to one of fifteen branches picked by the constructor's
 * kind, casting both the stored target and the argument p1 to the types that branch expects. Kinds
 * 0 through 14 each have their own branch, and every other value falls to the widget setup branch.
 * Because every cast is unchecked, a kind paired with the wrong target or argument type fails with
 * a ClassCastException at call time. Most branches return Unit, kind 2 returns null, and kinds 0,
 * 4, 5 and 11 return a computed value.
 */
package app.functions

import android.widget.Toast
import casting.CastStateListener
import devices.DeviceMonitor
import dialogs.DialogDispatcher
import events.LyricsEditEvent
import events.ToastEvent
import fields.MetadataFields
import folders.FolderPresenter
import gestures.GestureSettingsPresenter
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.shared.view.CustomMetadataView
import prirelor.gmmp.ui.shared.view.MetadataTextView
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import history.DailyHistory
import java.io.File
import lyrics.LyricsFragment
import app.format.Strings as MetadataModels
import app.ui.album.AlbumArtPresenter as ProgressMetadataBehavior
import options.OptionListener
import prirelor.gmmp.ui.settings.SettingsPresenter
import app.files.LocalFile
import core.AppContext as StringResources
import java.util.concurrent.Callable
import app.tags.AudioTagCache as TagReaders
import text.TextLines
import util.Splitter
import androidx.sqlite.SQLiteConnection
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Runs one of several callbacks, chosen by kind, against the target.
class CallbackDispatcher(
    val target: Any?,
    val kind: Int,
) : Callback {
  override fun invoke(p1: Any?): Any? {
    when (kind) {
      0 -> {
        // The argument's integer, turned into a string, is the default when the preference is
        // unset, and the resulting observable is mapped through a Splitter whose delimiter is set
        // to a comma first.
        val preference = (target as Aesthetic).preferences()
            .getString("swiperefreshlayout_colors", (p1 as Int).toString())
            .asObservable()
        val splitter = Splitter()
        splitter.delimiter = ","
        return preference.map(splitter)
      }
      1 -> {
        val (album, files, position) = p1 as Triple<File?, List<LocalFile>, Int>

        var excludedAlbum = album
        val folder = target as FolderPresenter
        val state = folder.state
        // The new file list is stored in state before the view is touched, so state stays updated
        // even when no list view is attached.
        state.sourceItems = files
        folder.albumListView?.let { recyclerView ->
          recyclerView.setItems(
              mediaChanged = excludedAlbum != null,
              sourceItems = files,
              itemsMenuType = (state.getMenuState.mode().value as Number).toInt(),
              isList = state.itemCache[state.getMenuState.mode().value]
          )
          recyclerView.setScrollPosition(position)

          val currentFolder = state.currentFolder
          // A saved layout position for the current folder wins. Otherwise, if the album lies
          // under the current folder, the loop walks up to the child directly below it, e.g.
          // current /m and album /m/a/b/c gives /m/a, and scrolls to that entry's index.
          recyclerView.position = state.getLayoutState[currentFolder]
              ?: if (excludedAlbum?.absolutePath?.startsWith(currentFolder.absolutePath) == true) {
                // Find the top most album folder.
                while (excludedAlbum != null && excludedAlbum.parentFile != currentFolder) {
                  excludedAlbum = excludedAlbum.parentFile
                }

                // Walking past the filesystem root without meeting the current folder leaves the
                // album null, so the position falls back to (0, 0). An album absent from files
                // makes indexOfFirst return -1.
                if (excludedAlbum != null) {
                  Pair(files.indexOfFirst { it.file == excludedAlbum }, 0)
                } else {
                  Pair(0, 0)
                }
              } else {
                Pair(0, 0)
              }
        }

        return Unit
      }
      2 -> {
        val event = p1 as MutablePreferences

        val defaultValue = target as DailyHistory
        // The counter tallies the set entries that are kept: with three set entries of which two
        // contain today's key, the count key ends at 2.
        var removed = 0L

        // Set entries keep only today's key; the rest are dropped.
        event.asMap().entries.forEach { entry ->
          if (entry.value is Set<*>) {
            val entryKey = entry.key as Preferences.Key<Set<String>>
            val key = defaultValue.dayKey(System.currentTimeMillis())
            if (key in (entry.value as Set<*>)) {
              event[entryKey] = setOf(key)
              removed++
            } else {
              event.remove(entryKey)
            }
          }
        }

        // With no kept entries the count key is removed rather than stored as zero.
        if (removed == 0L) {
          event.remove(DailyHistory.countKey)
        } else {
          event[DailyHistory.countKey] = removed
        }
        return null
      }
      3 -> {
        val enabled = p1 as Boolean
        val activity = target as MainActivity
        // The toast is shown only when the permission was denied, and a grant does nothing here.
        if (!enabled) {
          Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG)
            .show()
        }
        return Unit
      }
      // The target itself is the function to run, and p1 is ignored.
      4 -> return (target as () -> Any?)()
      5 -> {
        // The connection argument is only type-checked, and the result comes from the Callable
        // alone.
        p1 as SQLiteConnection?
        return (target as Callable<*>).call()
      }
      6 -> {
        val position = p1 as Int
        val fragment = target as GestureSettingsPresenter
        fragment.setGestureAction(position, "swipe_down_1")
        return Unit
      }
      7 -> {
        // The first value of the pair is the track count and the second the album count, so
        // Pair(12, 3) shows the albums label with 3 and the tracks label with 12.
        val (timeCallback, lengthCallback) = p1 as Pair<Int, Int>
        val view: CustomMetadataView? =
          (target as ProgressMetadataBehavior).fragment.metadataView
        // Without a metadata view the counts are dropped silently.
        if (view != null) {
          val model = MetadataModels.createItem(
              0,
              "<align=left><typeface=sans-serif><size=18>%nm%",
              "<align=left><typeface=sans-serif><size=18>%co%"
          )

          model.bind(
              MetadataFields(
                  TextLines(
                      "${StringResources.getString(R.string.albums)}: $lengthCallback",
                      "${StringResources.getString(R.string.tracks)}: $timeCallback"
                  ), 0
              ),
              view.textColors
          )

          view.setMetadataModel(model)
        }

        return Unit
      }
      8 -> {
        val isWriteEnabled = p1 as Boolean
        (target as SettingsPresenter).refresh()
        ToastEvent.show(R.string.full_access_granted)
        return Unit
      }
      9 -> {
        val newKind = p1 as Int
        val refreshLayout = target as OptionListener
        // onChanged runs only when the chosen value differs from the preference's current one, so
        // reselecting the same option fires nothing.
        if (newKind != refreshLayout.preference.current().value) {
          refreshLayout.onChanged(newKind)
        }
        return Unit
      }
      10 -> {
        val length = p1 as Int?
        (target as MetadataTextView).update()
        return Unit
      }
      // Comparing by identity lets a collection that contains itself print a marker instead of
      // recursing into its own toString.
      11 -> return if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()
      12 -> {
        p1 as Boolean?
        (target as CastStateListener).onStateChanged()
        return Unit
      }
      13 -> {
        p1 as Boolean
        (target as DeviceMonitor).update()
        return Unit
      }
      14 -> {
        p1 as Unit?
        val presenter = (target as LyricsFragment).presenter
        if (presenter != null) {
          // The dialog opens only when both a presenter and a track path exist. The edited text
          // starts from the presenter's lyrics, or the tag cache's lyrics when those are null, and
          // is saved back through setLyrics.
          val path = presenter.trackPath()
          if (path != null) {
            val tags = TagReaders.get(path)
            DialogDispatcher.post(
                LyricsEditEvent(presenter.state.lyrics ?: tags.lyrics, presenter::setLyrics)
            )
          }
        }
        return Unit
      }
      else -> {
        // Every kind not matched above ends here, so an unexpected kind opens the first widget
        // setup choice dialog.
        p1 as Unit?
        (target as WidgetSetupActivity).presenter?.showChoiceDialog(R.id.widget_setup_option_1)
        return Unit
      }
    }
  }
}
