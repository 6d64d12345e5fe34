package app.device

/** The kind of screen the app is shown on, as far as the output goes. */
enum class OutputMode {
    UNKNOWN,
    TELEVISION
}
