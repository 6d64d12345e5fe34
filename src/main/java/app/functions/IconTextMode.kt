package app.functions

/** How the bottom navigation's selected icon and text are coloured (stored as 0..2). */
enum class IconTextMode {
    SELECTED_PRIMARY, SELECTED_ACCENT, BLACK_WHITE_AUTO, NONE;

    companion object
}
