package app.backstack

import androidx.lifecycle.LifecycleOwner
import app.callback3.SharedElementPair as BackstackEntry
import app.callback3.IntProvider as ScrollPositionStore
import app.transition.TransitionState
import app.viewmodel.BaseAdViewModel as PresenterComponent

class BackstackStore(
  val scrollPositionStore: ScrollPositionStore
) : PresenterComponent() {
  /**
   * The field is declared read-only but backed by an ArrayList, so the cast in mutableEntries
   * succeeds.
   */
  val entries: List<BackstackEntry> = ArrayList()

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

  /** The screen state that names the transitions (BasePresenter.buildSnapshot). */
  val host: ScrollPositionStore
    get() = scrollPositionStore

  /** Puts saved shared elements back, each as by putEntry. */
  fun restoreState(state: TransitionState, removeSameDestination: Boolean) {
    state.sharedElements.forEach { putEntry(it, removeSameDestination) }
  }

  override fun bind() {}

  override fun onDestroy(owner: LifecycleOwner) {
    // Entries never outlive the owner's lifecycle.
    mutableEntries.clear()
  }
}
