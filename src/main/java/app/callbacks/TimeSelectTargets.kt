package app.callbacks

import prirelor.gmmp.ui.shared.view.TimeSelectView

/** A seek time in seconds chosen in the time picker. */
val TimeSelectView.currentTime: Int get() = getCurrentTime()
