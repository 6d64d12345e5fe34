package text

/** Two lines of text. */
data class TextLines(val first: String, val second: String)
