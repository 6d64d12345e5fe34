package app.functions

/** How the navigation drawer's selected item is coloured (stored as 0..1). */
enum class NavViewMode {
    SELECTED_PRIMARY, SELECTED_ACCENT, NONE;

    companion object
}
