package app.fentebex

import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.SmartPlaylist

/**
 * The track pool Auto DJ draws from by default (selection mode 0 and unknown modes): the whole
 * library in random order (order 0), at most 5000 tracks.
 */
object PlaylistPresetLarge {
    @JvmField
    val DEFAULT = SmartPlaylist("", order = 0, limit = 5000)
}

/**
 * The pool of selection mode 2: tracks that were played at least once (play count, field 9,
 * greater than 0), in random order, at most 5000 tracks.
 */
object PlaylistPresetAlternate {
    @JvmField
    val DEFAULT = SmartPlaylist("", order = 0, limit = 5000, rules = arrayListOf<ConfigElement>(FieldRule(9, 2, "0")))
}
