/*
 * Adapts PlayerScreen.onMiniPlayerMetadataChanged into a no-argument function that calls it on
 * every invoke.
 */
package app.player.ui

class MetadataChangedFunction(private val receiver: PlayerScreen) : () -> Unit {
  override fun invoke() {
    receiver.onMiniPlayerMetadataChanged()
  }
}
