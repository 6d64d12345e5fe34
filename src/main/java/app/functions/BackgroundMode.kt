package app.functions

/** How a themed bar's background is coloured (stored as 0..3). */
enum class BackgroundMode {
    BLACK_WHITE_AUTO, PRIMARY, PRIMARY_DARK, ACCENT, NONE;

    companion object
}
