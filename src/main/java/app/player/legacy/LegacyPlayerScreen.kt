package app.player.legacy

import android.content.Context
import app.player.ui.PlayerScreen

/**
 * The queue screen's presenter on older devices (AppUtils.isLegacy): the same queue and mini player
 * behaviours as PlayerScreen, kept apart so the queue view can tell which one it was given.
 */
open class LegacyPlayerScreen(uiContext: Context) : PlayerScreen(uiContext)
