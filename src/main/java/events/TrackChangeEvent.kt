package events

/** See prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent. */
typealias TrackChangeEvent = prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
