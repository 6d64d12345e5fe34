package app.player.ui

import androidx.lifecycle.MutableLiveData

/**
 * What the queue screen keeps between its list updates: the position it is scrolled to and when
 * its list was last updated (milliseconds since the epoch).
 */
class PlayerUiState {
    private val scrollPosition = MutableLiveData(0)

    @JvmField
    var lastUpdateTime: Long = 0L

    fun scrollPositionState(): MutableLiveData<Int> = scrollPosition
}
