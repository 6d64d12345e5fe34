package app.graphics

/**
 * A state icon that animates into place when started (play/pause, pause/play): the
 * ic_play_to_pause / ic_pause_to_play drawables are frame animations.
 */
typealias AnimatedIconDrawable = android.graphics.drawable.AnimationDrawable
