/*
 * Adapts PlayerScreen.saveTo into a no-argument function passed to QueueMenuProvider as its
 * save-to callback.
 */
package app.player.ui

class SaveToFunction(private val receiver: PlayerScreen) : () -> Unit {
  override fun invoke() {
    receiver.saveTo()
  }
}
