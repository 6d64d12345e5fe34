/*
 * Bundles a URL, a PlayingInfoArtStyle and a FieldSyncLambda callback into one immutable
 * TextHolder value.
 */
package app.event

import app.nowplaying.FieldSyncLambda
import app.playinginfo.PlayingInfoArtStyle

data class BackgroundConfigDialogEvent(val url: String, val artStyle: PlayingInfoArtStyle,
                                       val callback: FieldSyncLambda): TextHolder()
