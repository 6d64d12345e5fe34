/*
 * Turns the lightweight markup into a styled SpannableStringBuilder in a single left-to-right
 * scan. Plain text is not copied one character at a time: lastFlushIndex marks where the uncopied
 * run begins, and appendSegment copies that run whenever a '$', '%' or '<' marker is reached. '$'
 * commands go to TemplateFunctions.parseCommand and '%' tokens to TagFormatter.resolveToken, and
 * both results are appended. Tags open or close spans on the SpanBuilder, whose openSpans stack
 * holds each span with the output length at which it started. At the end, a default color span may
 * be inserted, and every span still open is closed.
 */
package app.text

import prirelor.gmmp.R

import app.helpers.LogTagged
import app.info.view.ThemeMode
import android.graphics.Color
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import java.util.Locale
import app.logging.logError
import app.logging.logWarning

/**
 * Parser for the application's lightweight markup syntax.
 *
 * The markup supports token substitution, HTML-like formatting marks and template-style commands.
 */
class MarkupFormatter : LogTagged {

    companion object : LogTagged {

        @JvmStatic
        fun appendSegment(text: String, spanBuilder: SpanBuilder, lastFlushIndex: Int, endExclusive: Int) {
            // When the start has passed the end, the copy is skipped because substring would
            // reject it; equal indices append an empty string.
            if (lastFlushIndex <= endExclusive) {
                val segment: String = text.substring(lastFlushIndex, endExclusive)
                spanBuilder.append(segment)
            }
        }

        @JvmStatic
        @Throws(FormatException::class)
        fun parse(text: String, themeColors: Map<Int, Int>, theme: ThemeMode): SpannableStringBuilder {
            val spanBuilder = SpanBuilder()
            val out: SpannableStringBuilder = spanBuilder.text
            val styleStack = spanBuilder.openSpans
            // Falls back to 0 when the theme map has no primary text color.
            spanBuilder.color = themeColors[android.R.attr.textColorPrimary] ?: 0

            var lastFlushIndex = 0
            var i = 0
            // Characters other than the three markers only advance i and are copied later as part
            // of a run.
            while (i < text.length) {
                when (text[i]) {
                    '$' -> {
                        appendSegment(text, spanBuilder, lastFlushIndex, i)
                        val commandDetails: Pair<String, Int> =
                            TemplateFunctions.parseCommand(text, theme, spanBuilder, i, text.length - 1, true)
                        val result: String = commandDetails.first
                        // parseCommand returns the appended text and the index of the command's
                        // last character, so the scan resumes just past the command.
                        i = commandDetails.second
                        spanBuilder.append(result)
                        lastFlushIndex = i + 1
                    }
                    '%' -> {
                        appendSegment(text, spanBuilder, lastFlushIndex, i)
                        // For "a%x%b", i is 1 and fieldEnd is 3, so "%x%" is resolved with both
                        // percent signs, and "b" is copied later from index 4.
                        val fieldEnd: Int = text.indexOf('%', i + 1)
                        if (fieldEnd == -1) {
                            // The secondary constructor discards the 0, so only the message is
                            // kept.
                            throw FormatException("Missing field end: %s".format('%'), 0)
                        }
                        lastFlushIndex = fieldEnd + 1
                        spanBuilder.append(TagFormatter.resolveToken(theme, text.substring(i, lastFlushIndex)))
                        i = fieldEnd
                    }
                    '<' -> {
                        appendSegment(text, spanBuilder, lastFlushIndex, i)
                        // The search starts at the '<' itself, so a tag with no '>' after it
                        // throws.
                        val formatEnd: Int = text.indexOf('>', i)
                        if (formatEnd == -1) {
                            throw FormatException("Missing format end: %s".format('>'), 0)
                        }
                        i += 1
                        // Any tag that starts with '/' closes a span; the name after the slash is
                        // never read.
                        if (text[i] == '/') {
                            spanBuilder.closeSpan()
                        } else {
                            // Tag content is split into name and optional value around '='.
                            val formatMeta: Array<String> = text.substring(i, formatEnd)
                                .split("=".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                            // "<b>" splits to ["b"], and "<b=>" does too, because empty trailing
                            // parts are dropped. A tag name that has a value but matches none of
                            // the checks below is ignored.
                            if (formatMeta.size == 1) {
                                when (formatMeta[0]) {
                                    "b" -> spanBuilder.openSpan(StyleSpan(Typeface.BOLD))
                                    "i" -> spanBuilder.openSpan(StyleSpan(Typeface.ITALIC))
                                    "u" -> spanBuilder.openSpan(UnderlineSpan())
                                    "wrap" -> Unit
                                    "blank" -> spanBuilder.append(" ")
                                    "nometadata" -> Unit
                                    "marquee" -> Unit
                                    else -> throw FormatException("Invalid format: " + formatMeta[0])
                                }
                            } else if (formatMeta[0].contains("typeface")) {
                                // The branch is chosen by substring, so any name containing
                                // "typeface" selects it. An unlisted typeface logs a warning and
                                // opens no span.
                                val typefaceName: String = formatMeta[1].replace("roboto", "sans-serif")
                                // The name is checked and used after "roboto" is replaced with
                                // "sans-serif". For example, "roboto-light" becomes
                                // "sans-serif-light".
                                when (typefaceName) {
                                    "sans-serif",
                                    "monospace",
                                    "serif-monospace",
                                    "sans-serif-medium",
                                    "sans-serif-thin",
                                    "serif",
                                    "sans-serif-black",
                                    "sans-serif-light",
                                    "sans-serif-condensed" -> spanBuilder.openSpan(TypefaceSpan(typefaceName))
                                    else -> logWarning(typefaceName + " is not a valid typeface.  Ignoring")
                                }
                            } else if (formatMeta[0].contains("size")) {
                                // Sizes are given in tenths, so "size=15" gives a factor of 1.5. A
                                // value that is not an integer throws FormatException.
                                val fontSize: Float = (formatMeta[1].trim().toIntOrNull()
                                    ?: throw FormatException("Invalid size: " + formatMeta[1])) / 10.0f
                                // A size span is not passed to openSpan. Its factor is pushed onto
                                // sizeStack, and its entry is added to the stack with the current
                                // output length as its start.
                                val sizeSpan = RelativeSizeSpan(fontSize)
                                spanBuilder.sizeStack.addLast(sizeSpan.sizeChange)
                                styleStack.addLast(SpanBuilder.SpanEntry(out.length, sizeSpan, "RelativeSizeSpan"))
                            } else if (formatMeta[0].contains("align")) {
                                // Trimming with it <= ' ' removes control characters as well as
                                // spaces. Any value other than right, left or center falls back to
                                // ALIGN_NORMAL.
                                val normalizedDirection: String =
                                    formatMeta[1].trim { it <= ' ' }.lowercase(Locale.getDefault())
                                val alignment: Layout.Alignment = when (normalizedDirection) {
                                    "right" -> Layout.Alignment.ALIGN_OPPOSITE
                                    "left" -> Layout.Alignment.ALIGN_NORMAL
                                    "center" -> Layout.Alignment.ALIGN_CENTER
                                    else -> Layout.Alignment.ALIGN_NORMAL
                                }
                                spanBuilder.openSpan(AlignmentSpan.Standard(alignment))
                            } else if (formatMeta[0].contains("color")) {
                                // Unknown names without '#' keep the primary text color. A bad hex
                                // value makes parseColor throw, which is logged, and the color
                                // stays primary. -1 is opaque white as an ARGB int.
                                var customColor: Int? = themeColors[android.R.attr.textColorPrimary]
                                try {
                                    val normalizedColorName: String =
                                        formatMeta[1].trim { it <= ' ' }.lowercase(Locale.getDefault())
                                    when (normalizedColorName) {
                                        "accent" -> customColor = themeColors[android.R.attr.colorAccent]
                                        "primarydark" -> customColor = themeColors[android.R.attr.colorPrimaryDark]
                                        "secondary" -> customColor = themeColors[android.R.attr.textColorSecondary]
                                        "primary" -> customColor = themeColors[android.R.attr.colorPrimary]
                                        "sec" -> customColor = themeColors[android.R.attr.textColorSecondary]
                                        "white" -> customColor = -1
                                        else -> if (normalizedColorName.startsWith("#")) {
                                            customColor = Color.parseColor(normalizedColorName)
                                        }
                                    }
                                } catch (e: IllegalArgumentException) {
                                    logError("Error parsing color", e)
                                }
                                // A color missing from the theme map gives null, and then no span
                                // is added.
                                if (customColor != null) {
                                    val colorSpan = ForegroundColorSpan(customColor)
                                    spanBuilder.colorStack.addLast(colorSpan.foregroundColor)
                                    styleStack.addLast(SpanBuilder.SpanEntry(out.length, colorSpan, "ForegroundColorSpan"))
                                }
                            } else if (formatMeta[0].contains("url")) {
                                spanBuilder.openSpan(URLSpan(formatMeta[1]))
                            }
                        }
                        // The next run starts after '>'. Setting i to formatEnd lets the loop's
                        // increment step past it.
                        lastFlushIndex = formatEnd + 1
                        i = formatEnd
                    }
                }
                i += 1
            }

            // Copies the text that follows the last marker.
            appendSegment(text, spanBuilder, lastFlushIndex, i)
            // Without an explicit color span, the whole text gets the primary text color.
            if (styleStack.none { it.span.javaClass == ForegroundColorSpan::class.java }) {
                val defaultColor: Int? = themeColors[android.R.attr.textColorPrimary]
                if (defaultColor != null) {
                    styleStack.addFirst(SpanBuilder.SpanEntry(0, ForegroundColorSpan(defaultColor), "Object"))
                }
            }
            // This loop ends only if each closeSpan call takes one entry off the stack.
            while (!styleStack.isEmpty()) {
                spanBuilder.closeSpan()
            }
            return out
        }
    }

    /**
     * Thrown for a missing field end, a missing tag end, an unknown single-word tag, or a size
     * that is not an integer.
     */
    class FormatException(message: String?) : Exception(message) {
        constructor(message: String?, flags: Int) : this(message)
    }
}
