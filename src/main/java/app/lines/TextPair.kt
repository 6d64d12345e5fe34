package app.lines

/** Two texts shown together, such as a label line and the line beside it. */
class TextPair(val first: String, val second: String)
