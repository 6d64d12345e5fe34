package app.contract

import app.miniplayer.MiniPlayerSettings

/** The mini player's gesture, button and container settings (see MiniPlayerPresenter). */
typealias MiniPlayerModel = MiniPlayerSettings
