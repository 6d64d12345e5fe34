package views

import fb.PresenterOwner
import seekbar.SeekBarHost

/** A presenter's view with a seek bar. */
interface SeekBarView : SeekBarHost, PresenterOwner
