package app.backstack

import androidx.lifecycle.LifecycleOwner
import app.backstack.model.BackstackEntry
import app.backstack.model.ScrollPositionStore
import app.ui.components.PresenterComponent

class BackstackStore(
  val scrollPositionStore: ScrollPositionStore
) : PresenterComponent() {
  /**
   * The field is declared read-only but backed by an ArrayList, so the cast in mutableEntries
   * succeeds.
   */
  private val entries: List<BackstackEntry> = ArrayList()

  val mutableEntries: MutableList<BackstackEntry>
    get() = entries as MutableList<BackstackEntry>

  /** Adds [entry], replacing one with the same id and, if asked, one with the same destination. */
  fun putEntry(entry: BackstackEntry, removeSameDestination: Boolean) {
    val list = mutableEntries
    // At most one entry with the same id is removed, then at most one with the same destination.
    // The new entry always goes last.
    list.indexOfFirst { it.id == entry.id }.takeIf { it != -1 }?.let { list.removeAt(it) }
    if (removeSameDestination) {
      list.indexOfFirst { it.destination == entry.destination }
        .takeIf { it != -1 }
        ?.let { list.removeAt(it) }
    }
    list.add(entry)
  }

  fun removeEntry(id: String) {
    val list = mutableEntries
    list.indexOfFirst { it.id == id }.takeIf { it != -1 }?.let { list.removeAt(it) }
  }

  override fun bind() {}

  override fun onDestroy(owner: LifecycleOwner) {
    // Entries never outlive the owner's lifecycle.
    mutableEntries.clear()
  }
}
