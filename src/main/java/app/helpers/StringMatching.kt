package app.helpers

/** True when the values hold this text, compared ignoring case. */
fun String.containsAnyIgnoreCase(values: Collection<String>): Boolean = values.any { equals(it, ignoreCase = true) }
