package app.queue2

import app.player.ui.PlayerScreen
import app.player.ui.QueueState

/** The queue state, which also holds how the rows are shown (its displayMode). */
val PlayerScreen.viewMode: QueueState
    get() = state
