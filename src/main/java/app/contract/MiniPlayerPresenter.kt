package app.contract

import app.miniplayer.MiniPlayerController
import app.miniplayer.MiniPlayerViewBase

/**
 * The mini player's presenter, model and view under this package's names: this generation of
 * the mini player is the one in app.miniplayer.
 */
typealias MiniPlayerPresenter = MiniPlayerController

/** The mini player view its presenter and gesture handlers drive. */
typealias MediaHost = MiniPlayerViewBase<*>
