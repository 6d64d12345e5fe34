/*
 * Adapts PlayerScreen.onRemoveDuplicatesSelected into a no-argument function used as
 * QueueMenuProvider's remove-duplicates callback.
 */
package app.player.ui

class RemoveDuplicatesFunction(private val receiver: PlayerScreen) : () -> Unit {
  override fun invoke() {
    receiver.onRemoveDuplicatesSelected()
  }
}
