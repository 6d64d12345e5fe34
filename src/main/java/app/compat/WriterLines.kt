package app.compat

import java.io.BufferedWriter

/** Writes the line and a line separator. */
fun BufferedWriter.writeLine(line: String) = MiscUtilsKt.writeLine(this, line)
