/*
 * Persists two integer list thresholds through IntPreference delegates, with defaults of 10 for
 * duration and 3 for track count.
 */
package app.albums2

import preferences.IntPreference

object AlbumListSettings {
	private val minDurationSetting = IntPreference("albumListState_filterSmallDuration", 10)
	var minDuration by minDurationSetting

	private val minTrackCountSetting = IntPreference("albumListState_filterSmallTrackCount", 3)
	var minTrackCount by minTrackCountSetting
}
