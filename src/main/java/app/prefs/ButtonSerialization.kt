package app.prefs

import app.media.controls.MediaButtonPreference
import app.serialization.toJson

/** The button as it is stored in its setting (JSON, read back by NowPlayingBase.parseButton). */
fun MediaButtonPreference.serialize(): String = toJson()
