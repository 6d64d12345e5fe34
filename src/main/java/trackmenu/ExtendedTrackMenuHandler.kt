package trackmenu

import app.ui.menu2.TrackMenuHandler

/**
 * The track rows' menu handler of an album screen in its extended mode: as [TrackMenuHandler],
 * and it keeps the screen's [state] for the rows it acts on.
 */
open class ExtendedTrackMenuHandler(source: Any?, @JvmField val state: Any?, provider: Any?) : TrackMenuHandler(source, provider)
