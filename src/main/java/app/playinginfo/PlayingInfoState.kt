/*
 * Holds mutable now-playing state: the art string and whether it is loaded, the current track,
 * metadata lines, the art style and an art update id. equals and hashCode cover all six fields, so
 * two states are equal only when every field matches. Because every field is a var, mutating a
 * state that is used as a hash key changes its hash.
 */
package app.playinginfo

import app.media.Playable
import app.widgets.ListItem
import java.util.UUID

class PlayingInfoState
(
  var artStyle: PlayingInfoArtStyle = PlayingInfoArtStyle()
){
  var albumArt: String? = null
  var playingInfoMetadataLines: ListItem? = null
  var currentTrack: Playable? = null
  // Starts false; code that sets art sets it to true and clears it to force the art to be loaded
  // again.
  var artLoaded: Boolean = false
  var artUpdateUuid: UUID? = null

  override fun toString(): String
  {
    return "PlayingInfoStateImpl(albumArt=$albumArt, playingInfoMetadataLines=$playingInfoMetadataLines, currentTrack=$currentTrack, artLoaded=$artLoaded, artStyle=$artStyle, artUpdateUuid=$artUpdateUuid)"
  }

  override fun equals(other: Any?): Boolean
  {
    if (this === other) return true

    if (other !is PlayingInfoState) return false

    if (albumArt != other.albumArt) return false
    if (playingInfoMetadataLines != other.playingInfoMetadataLines) return false
    if (currentTrack != other.currentTrack) return false
    if (artLoaded != other.artLoaded) return false
    if (artStyle != other.artStyle) return false
    if (artUpdateUuid != other.artUpdateUuid) return false

    return true
  }

  override fun hashCode(): Int
  {
    var result = albumArt?.hashCode() ?: 0
    result = 31 * result + (playingInfoMetadataLines?.hashCode() ?: 0)
    result = 31 * result + (currentTrack?.hashCode() ?: 0)
    result = 31 * result + (artLoaded.hashCode())
    result = 31 * result + artStyle.hashCode()
    result = 31 * result + (artUpdateUuid?.hashCode() ?: 0)
    return result
  }
}
