/*
 * Mutable holder of a play state and a map of button definitions, next to a fixed play/pause
 * button id. Equality and hash use all three, so changing playState or definitions changes the
 * hash.
 */
package app.media.controls

class MediaButtonState(val playPauseButtonId: Int) {
  var playState: Int = 0
  var definitions: Map<Int, MediaButtonDefinition>? = null

  override
  fun equals(other: Any?) = (this === other) || (other is MediaButtonState && playState == other.playState && playPauseButtonId == other.playPauseButtonId) && definitions == other.definitions

  override
  fun hashCode() = 31 * (31 * playState + playPauseButtonId) + (definitions?.hashCode() ?: 0)

  override
  fun toString() = "MediaButtonStateImpl(playState=${playState}, playPauseButtonId=${playPauseButtonId}, definitions=${definitions})"
}
