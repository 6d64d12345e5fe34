/*
 * Maps a playlist list to a section index, reading the sort mode on every call so the sections
 * follow the current sort key.
 */
package app.playlistlist

import app.helpers.FileFieldMapper as SortedItems
import app.media.Playlist
import sections.SectionIndexer as SortedMapResult
import io.reactivex.rxjava3.functions.Function

class SortedListMapper(val viewModel: PlaylistListViewModel)
  : Function<List<Playlist>, Any> {

  override fun apply(items: List<Playlist>): Any {
    val key = viewModel.getViewModel().sortState.sortMode.value
    return SortedMapResult(
        SortedItems(items, key).eachCount())
  }
}
