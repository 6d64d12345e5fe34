/*
 * Evaluates a small template language in which $name(arg,...) commands and %...% placeholders are
 * replaced with text. parseCommand finds the parenthesis that matches the command's opening one
 * and evaluates any nested commands in the argument text first. It then splits the arguments and
 * dispatches on the lower-cased name. Most branches pass each argument through expandVariables,
 * which trims it and resolves %...% tokens through TagFormatter.resolveToken for the given
 * ThemeMode. Each command returns its text with the closing-parenthesis index, so the caller can
 * resume scanning there; only the rating command also writes star ImageSpans into the SpanBuilder,
 * sized from iconSize.
 */
package app.text

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.style.ImageSpan
import prirelor.gmmp.R
import app.helpers.DateUtils
import app.helpers.TextUtils2
import app.info.view.ThemeMode
import app.support.CommonUtils
import app.widget.SettingSupplier
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

object TemplateFunctions {
    /**
     * Read by appendRating as a Number and multiplied by the innermost size factor of the
     * SpanBuilder to get the star icon edge length passed to setBounds.
     */
    val iconSize = CommonUtils.newLazyState(SettingSupplier(12))

    /**
     * Appends up to five star icons for $rating(value,min) to the formatter and adds no plain
     * text; the caller returns an empty string for the command.
     */
    private fun appendRating(
        source: ThemeMode,
        formatter: SpanBuilder,
        args: Array<String>,
    ) {
        // The first argument is halved, so a 0..10 value maps to 0..5 stars; missing or
        // non-numeric input counts as 0.
        val rating = (expandVariables(source, args.getOrNull(0)).toFloatOrNull() ?: 0f) / 2f
        val max = expandVariables(source, args.getOrNull(1)).toFloatOrNull() ?: 0f
        // Stars are drawn only when the halved rating is at least the second argument, which
        // defaults to 0; otherwise nothing is appended.
        if (!(rating >= max)) return

        // The size factor and tint come from the tops of the formatter's stacks, so stars follow
        // the size and colour of the enclosing markup, with a factor of 1 and formatter.color as
        // fallbacks.
        val size = ((iconSize.value as Number).toFloat() * (formatter.sizeStack.lastOrNull() ?: 1f)).toInt()
        val color = formatter.colorStack.lastOrNull() ?: formatter.color

        // Any fractional part becomes one half star. Example: value 7 gives rating 3.5, so full =
        // 3, half = 1, empty = 1, for five icons in total.
        val full = floor(rating)
        val half = ceil(rating - full)
        // A rating above 5 makes this negative, and then no empty stars are drawn.
        val empty = (5 - half - full)

        if (full > 0) {
            val drawable: Drawable? = core.AppContext.context?.getDrawable(R.drawable.star_full)
            drawable?.let { d ->
                d.setBounds(0, 0, size, size)
                d.setTint(color)
                for (i in 0 until full.toInt()) {
                    // Each star is an ImageSpan over a single space character; all spans in one
                    // group share the same Drawable instance, so they share its bounds and tint.
                    val span = ImageSpan(d); formatter.openSpan(span); formatter.append(" "); formatter.closeSpan()
                }
            }
        }
        if (half > 0) {
            val drawable: Drawable? = core.AppContext.context?.getDrawable(R.drawable.star_half)
            drawable?.let { d ->
                d.setBounds(0, 0, size, size)
                d.setTint(color)
                for (i in 0 until half.toInt()) {
                    val span = ImageSpan(d); formatter.openSpan(span); formatter.append(" "); formatter.closeSpan()
                }
            }
        }
        if (empty > 0) {
            val drawable: Drawable? = core.AppContext.context?.getDrawable(R.drawable.star_border)
            drawable?.let { d ->
                d.setBounds(0, 0, size, size)
                d.setTint(color)
                for (i in 0 until empty.toInt()) {
                    val span = ImageSpan(d); formatter.openSpan(span); formatter.append(" "); formatter.closeSpan()
                }
            }
        }
    }

    // Evaluates the $command(...) at offset and returns its result together with the index of the
    // closing parenthesis. Text not starting with '$' is returned up to and including the end index.
    fun parseCommand(
        text: String,
        source: ThemeMode,
        formatter: SpanBuilder,
        offset: Int,
        length: Int,
        formatParams: Boolean,
    ): Pair<String, Int> {
        // A plain-text segment is returned from offset through index length inclusive, with length
        // as the index at which the caller resumes.
        if (text[offset] != '$') return Pair(text.substring(offset, length + 1), length)

        // The scan starts at the first '(' after offset and counts nesting depth until it finds
        // the matching ')', or until it reaches the end of the text.
        val firstRound = text.indexOf("(", offset)
        var closeRound = firstRound
        var closeRoundStack = 1
        while (closeRound != -1 && closeRoundStack > 0 && closeRound < text.length - 1) {
            closeRound++
            if (text[closeRound] == '(')
                closeRoundStack++
            else if (text[closeRound] == ')')
                closeRoundStack--
        }

        // An unbalanced parenthesis leaves a non-zero depth; -1 marks that case so that the check
        // below rejects it.
        if (closeRoundStack != 0) closeRound = -1
        // This rejects a missing '(', an unmatched one, and an empty command name such as "$(x)".
        if (firstRound == closeRound || firstRound >= closeRound || firstRound == -1 || closeRound == -1 || firstRound == offset + 1)
            throw MarkupFormatter.FormatException("Invalid command syntax.  Must be \$command(param1,param2,...)", 0)

        val command = text.substring(offset + 1, firstRound).lowercase(Locale.getDefault())

        // Escaped quotes are not considered here.
        var argsString = text.substring(firstRound + 1, closeRound)
        // Only the top-level call turns commas into separators. Nested calls pass false because
        // their text was cut from this already-converted string, so commas that appear in nested
        // results stay literal and do not split the outer arguments. With false at top level, all
        // arguments form one entry.
        if (formatParams)
            argsString = argsString.replace(',', '\u001d')

        val nestedArgs = StringBuilder()
        // Nested commands in the arguments are evaluated first; the result is then split by the
        // group separator that replaced the commas.
        var i = 0
        while (i < argsString.length) {
            val t = argsString.indexOf('$', i)
            if (t >= 0) {
                if (t != i) nestedArgs.append(argsString.substring(i, t))
                // The nested command begins at t and is evaluated against the argument string
                // itself; scanning resumes just past its closing parenthesis.
                val result = parseCommand(argsString, source, formatter, t, argsString.length - 1, false)
                i = result.second + 1
                nestedArgs.append(result.first)
            } else {
                nestedArgs.append(argsString.substring(i, argsString.length))
                break
            }
        }
        argsString = nestedArgs.toString()
        // Trailing empty arguments are dropped, so "a,,b,," yields ["a", "", "b"] and "()" yields
        // no arguments at all.
        val args = argsString.split('\u001d').dropLastWhile { it.isEmpty() }.toTypedArray()

        // An argument is false when, after trimming and placeholder expansion, it is blank or
        // exactly "0". For example, " 0 " trims to "0" and is therefore false.
        fun isTrue(arg: String?): Boolean {
            val s = expandVariables(source, arg)
            return s.isNotBlank() && s != "0"
        }

        // Each branch expands its own arguments, so nested results also pass through
        // expandVariables. Numbers are parsed as Int, and anything non-numeric counts as 0.
        // Branches that use reduce (and, or, xor, div, mod, mul, sub) throw on an empty argument
        // list. div and mod fold from the left and skip a zero divisor, so $div(20,0,3) gives 20 /
        // 3 = 6. Pad and fill characters are taken from the raw argument, which is not trimmed, so
        // $pad(x,3, -) pads with a space.
        @Suppress("LiftReturnOrAssignment")
        when (command) {
            "add" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.sum().toString(), closeRound)
            "and" -> return Pair(if (args.map { isTrue(it) }.reduce { a, b -> a and b }) "1" else "0", closeRound)
            "caps" -> return Pair(TextUtils2.capitalizeWords(expandVariables(source, args.getOrNull(0))), closeRound)
            "date" -> return Pair(DateUtils.formatDate(Date(expandVariables(source, args.getOrNull(0)).toLongOrNull() ?: 0L), expandVariables(source, args.getOrNull(1) ?: "YYYY-MM-dd"), false), closeRound)
            "caps2" -> return Pair(expandVariables(source, args.getOrNull(0)).split(" ").joinToString(" ") { it.replaceFirstChar { w -> w.titlecase(Locale.getDefault()) } }, closeRound)
            "comment" -> return Pair("", closeRound)
            "div" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.reduce { a, b -> if (b != 0) a / b else a}.toString(), closeRound)
            "greater" -> return Pair(
                if ((expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 0) > (expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0)) "1" else "0",
                closeRound,
            )
            "if" -> return Pair(if (isTrue(args.getOrNull(0))) expandVariables(source, args.getOrNull(1)) else expandVariables(source, args.getOrNull(2)), closeRound)
            "if2" -> return Pair(
                if (isTrue(args.getOrNull(0))) expandVariables(source, args.getOrNull(0)) else expandVariables(source, args.getOrNull(1)),
                closeRound,
            )
            "if3" -> {
                // This returns the first true argument. If every argument up to the second-to-last
                // is false, the last one is returned as a fallback whether or not it is true.
                // $if3(,y) gives y, and a single false argument gives "".
                for (i in 0 until args.size)
                    if (isTrue(args.getOrNull(i)))
                        return Pair(expandVariables(source, args.getOrNull(i)), closeRound)
                    else if (i == args.size - 2)
                        return Pair(expandVariables(source, args.getOrNull(i + 1)), closeRound)
                return Pair("", closeRound)
            }
            "iflonger" -> return Pair(
                if (expandVariables(source, args.getOrNull(0)).length > (expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0)
                ) expandVariables(source, args.getOrNull(2))
                else expandVariables(source, args.getOrNull(3))
                ,
                closeRound,
            )
            "ifequal" -> return Pair(
                if ((expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 0) == (expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0))
                    expandVariables(source, args.getOrNull(2))
                else expandVariables(source, args.getOrNull(3)),
                closeRound,
            )
            "ifgreater" -> return Pair(
                if ((expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 0) > (expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0))
                expandVariables(source, args.getOrNull(2))
                else expandVariables(source, args.getOrNull(3)),
                closeRound,
            )
            "len" -> return Pair(expandVariables(source, args.getOrNull(0)).length.toString(), closeRound)
            "longer" -> return Pair(
                if (expandVariables(source, args.getOrNull(0)).length > expandVariables(source, args.getOrNull(1)).length) "1" else "0",
                closeRound,
            )
            "lower" -> return Pair(expandVariables(source, args.getOrNull(0)).lowercase(Locale.getDefault()), closeRound)
            "max" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.maxOrNull()?.toString() ?: "", closeRound)
            "min" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.minOrNull()?.toString() ?: "", closeRound)
            "mod" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.reduce { a, b -> if (b != 0) a % b else a}.toString(), closeRound)
            "mul" -> return Pair(args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.reduce { a, b -> a * b }.toString(), closeRound)
            "muldiv" -> return Pair(
                ((expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 0) * (expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0)).let {
                    // The product of the first two arguments is divided by the third, and a zero
                    // divisor leaves the product unchanged. Example: $muldiv(7,3,2) gives 21 / 2 =
                    // 10.
                    val d = expandVariables(source, args.getOrNull(2)).toIntOrNull() ?: 0
                    if (d != 0) it / d else it
                }.toString(),
                closeRound,
            )
            "not" -> return Pair(if (isTrue(args.getOrNull(0))) "0" else "1", closeRound)
            "notempty" -> {
                // If no argument is true, item is null and expandVariables returns "".
                val item = args.firstOrNull(::isTrue)
                return Pair(expandVariables(source, item), closeRound)
            }
            "num" -> {
                // The number is left-padded with zeros to the width given by the second argument,
                // so $num(7,3) gives "007". A width at or below the digit count leaves the number
                // as it is.
                return Pair((expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 0).toInt().toString()
                    .padStart((expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0), '0'), closeRound)
            }
            "or" -> return Pair(if (args.map { isTrue(it) }.reduce { a, b -> a or b }) "1" else "0", closeRound)
            "pad" -> return Pair(
                expandVariables(source, args.getOrNull(0)).padEnd(
                    expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0,
                    args.getOrNull(2)?.getOrNull(0) ?: ' '
                ),
                closeRound
            )
            "pad_right" -> return Pair(
                expandVariables(source, args.getOrNull(0)).padStart(
                    expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0,
                    args.getOrNull(2)?.getOrNull(0) ?: ' '
                ),
                closeRound
            )
            "replace" -> return Pair(
                expandVariables(source, args.getOrNull(0)).replace(
                    expandVariables(source, args.getOrNull(1)),
                    expandVariables(source, args.getOrNull(2))
                ),
                closeRound,
            )
            "repeat" -> return Pair(expandVariables(source, args.getOrNull(0)).repeat(
                expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0,
            ), closeRound)
            "right" -> {
                // A negative count returns the whole string. Otherwise the last min(n, length)
                // characters are returned, so $right(hello,3) gives "llo".
                val arg0 = expandVariables(source, args.getOrNull(0))
                val n = expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0
                return Pair(
                    when {
                        n < 0 -> arg0
                        n >= 0 -> arg0.substring(arg0.length - (if (n > arg0.length) arg0.length else n))
                        else -> throw IllegalArgumentException("Requested character count $n is less than zero.")
                    }, closeRound
                )
            }
            "select" -> {
                // The index counts the selector itself as argument 0, so $select(2,a,b) gives "b"
                // and index 0 returns the selector text. An index that is out of range or not
                // numeric gives "".
                val key = expandVariables(source, args.getOrNull(0)).toIntOrNull()
                return Pair(expandVariables(source, args.getOrNull(key ?: -1)), closeRound)
            }
            "shortest" -> return Pair(
                args.map{ expandVariables(source, it) }.minByOrNull { it.length } ?: "",
                closeRound
            )
            "longest" -> return Pair(
                args.map{ expandVariables(source, it) }.maxByOrNull { it.length } ?: "",
                closeRound
            )
            "sub" -> return Pair(
                args.map { expandVariables(source, it).toIntOrNull() ?: 0 }.reduce { a, b -> a - b }.toString(),
                closeRound,
            )
            "substr" -> {
                // A start outside [0, length) returns the whole text. end defaults to start, which
                // yields "". An end that is smaller than start or beyond the length runs to the
                // end of the text: $substr(hello,1,3) gives "el" and $substr(hello,1,99) gives
                // "ello".
                val text = expandVariables(source, args.getOrNull(0))
                val start = expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0
                val end = expandVariables(source, args.getOrNull(2)).toIntOrNull() ?: start
                val textLength = text.length
                return Pair(
                    if (start !in 0..<textLength )
                        text
                    else if (start <= end && end <= textLength)
                        text.substring(start, end)
                    else
                        text.substring(start, textLength)
                    ,
                    closeRound,
                )
            }
            "cut" -> {
                // A count outside 0..length returns the text unchanged; otherwise the first n
                // characters are returned.
                val text = expandVariables(source, args.getOrNull(0))
                val n = expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0
                return Pair(
                    if (n !in 0..text.length )
                        text
                    else
                        text.substring(0, n)
                    ,
                    closeRound,
                )
            }
            "padcut" -> {
                // The text is padded on the right and then cut, so the result has exactly n
                // characters: $padcut(abcdef,3) gives "abc" and $padcut(ab,4,.) gives "ab..". A
                // negative n throws.
                val text = expandVariables(source, args.getOrNull(0))
                val n = expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0
                return Pair(
                    text.padEnd(n, args.getOrNull(2)?.getOrNull(0) ?: ' ').substring(0, n),
                    closeRound,
                )
            }
            "padcut_right" -> {
                // The text is padded on the left and then cut from the start, so short text is
                // right-aligned while long text keeps its first n characters.
                val text = expandVariables(source, args.getOrNull(0))
                val n = expandVariables(source, args.getOrNull(1)).toIntOrNull() ?: 0
                return Pair(
                    text.padStart(n, args.getOrNull(2)?.getOrNull(0) ?: ' ').substring(0, n),
                    closeRound,
                )
            }
            "strcmp" -> return Pair(
                expandVariables(source, args.getOrNull(0)).compareTo(expandVariables(source, args.getOrNull(1))).toString(),
                closeRound,
            )
            "stricmp" -> return Pair(
                expandVariables(source, args.getOrNull(0)).compareTo(expandVariables(source, args.getOrNull(1)), ignoreCase = true).toString(),
                closeRound,
            )
            "strrchr" -> return Pair(
                expandVariables(source, args.getOrNull(0)).lastIndexOf(expandVariables(source, args.getOrNull(1)).getOrNull(0) ?: ' ').toString(),
                closeRound,
            )
            "strchr" -> return Pair(
                expandVariables(source, args.getOrNull(0)).indexOf(expandVariables(source, args.getOrNull(1)).getOrNull(0) ?: ' ',0).toString(),
                closeRound,
            )
            "strstr" -> return Pair(
                expandVariables(source, args.getOrNull(0)).indexOf(expandVariables(source, args.getOrNull(1)),0).toString(),
                closeRound,
            )
            "stripprefix" -> {
                // Prefixes given as extra arguments are used raw, without trimming or expansion.
                // The defaults "A " and "The " apply only when no extra argument is given.
                // Matching is case-sensitive, and only the first matching prefix is removed, once.
                val text = expandVariables(source, args.getOrNull(0))
                val prefixes = if (args.size > 1) args.slice(1 until args.size) else listOf("A ", "The ")
                return Pair(run {
                    for (prefix in prefixes)
                        if (text.startsWith(prefix, ignoreCase = false))
                            return@run text.substring(prefix.length)
                    text
                }, closeRound)
            }
            "rating" -> {
                // Stars are written into the formatter at the current position, so their placement
                // depends on where the command occurs in the output being built.
                appendRating(source, formatter, args)
                return Pair("", closeRound)
            }
            "tab" -> return Pair("\t".repeat(expandVariables(source, args.getOrNull(0)).toIntOrNull() ?: 1), closeRound)
            "upper" -> return Pair(expandVariables(source, args.getOrNull(0)).uppercase(Locale.getDefault()), closeRound)
            "xor" -> return Pair(if (args.map{ isTrue(it) }.reduce { a, b -> a xor b }) "1" else "0", closeRound)
            "insert" -> {
                // An index outside 0..length makes substring throw
                // StringIndexOutOfBoundsException.
                val text = expandVariables(source, args.getOrNull(0))
                val insert = expandVariables(source, args.getOrNull(1))
                val index = expandVariables(source, args.getOrNull(2)).toIntOrNull() ?: 0
                return Pair(StringBuilder(text.substring(0, index)).append(insert).append(text.substring(index, text.length)).toString(), closeRound)
            }
            else -> throw MarkupFormatter.FormatException("invalid command $command")
        }
    }

    /**
     * Returns "" for null or all-whitespace input. Otherwise it returns the trimmed text with each
     * %...% pair replaced by its resolved token.
     */
    fun expandVariables(source: ThemeMode, text: String?): String {
        val text = text ?: return ""

        // Trim.
        var offset1 = 0
        // The loop first advances offset1 past leading characters at or below ' ' and then, once
        // done is set, moves offsetn back past trailing ones. For all-whitespace input offset1
        // passes offsetn, which gives length 0.
        var offsetn = text.length - 1
        var done = false
        while (offset1 <= offsetn) {
            val c = text[if (!done) offset1 else offsetn]
            val match = c <= ' '
            if (!done) if (!match) done = true else offset1++ else if (!match) break else offsetn--
        }
        val length = offsetn + 1 - offset1

        val helper = text.subSequence(offset1, offset1 + length).toString()

        // Early out. Will only be empty if result is all whitespace anyway, so we can short-circuit.
        if (TextUtils.isEmpty(helper)) return ""

        // Collect percent locations; each consecutive pair delimits a placeholder.
        val result = StringBuilder()
        // Percent signs are paired in order of appearance: the 1st with the 2nd, the 3rd with the
        // 4th, and so on. An odd final '%' is kept as literal text.
        val indices = ArrayList<Int>()
        var lastIndex = -1
        do {
            lastIndex = helper.indexOf('%', lastIndex + 1)
            if (lastIndex != -1) indices.add(lastIndex)
        } while (lastIndex >= 0)
        val pairs = indices.size / 2
        // No placeholders. Return the result straight.
        if (pairs <= 0) return helper
        var uptoBorder = 0
        for (i in 0..<pairs) {
            val open = indices[i * 2]
            val close = indices[i * 2 + 1]
            // Copy the literal text before the placeholder.
            if (uptoBorder < open) result.append(helper.substring(uptoBorder, open))
            val nextClose = close + 1
            // The key includes both percent signs. Example: "a%x%b%" has indices [1, 3, 5], one
            // pair, and yields "a" + resolveToken("%x%") + "b%".
            val key = helper.substring(open, nextClose)
            val mapped: String = TagFormatter.resolveToken(source, key)
            uptoBorder = nextClose
            result.append(mapped)
        }
        // Text after the last placeholder, including any unpaired '%', is copied through
        // unchanged.
        if (uptoBorder < helper.length)
            result.append(helper.substring(uptoBorder))
        return result.toString()
    }
}
