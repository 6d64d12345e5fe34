package app.functions

/** The background colour of tab strips (stored as 0 primary, else accent). */
enum class TabLayoutBgMode {
    PRIMARY, ACCENT;

    companion object
}
