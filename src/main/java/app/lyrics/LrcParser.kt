package app.lyrics

import app.helpers.LogTagged
import app.logging.logError
import app.media.LyricLine
import java.io.BufferedReader
import java.io.StringReader
import java.util.regex.Pattern

/**
 * Parses lyrics from plain text or from LRC text.
 */
class LrcParser(
	private val text:String
):LogTagged {

	/**
	 * Whether the last [parse] returned timed lines.
	 */
	var hasTimestamps:Boolean = false
		private set

	/**
	 * Parses [text] as LRC when its first character other than a byte order mark is `[`, else as plain lines.
	 *
	 * Falls back to plain lines when no timed line comes out.
	 */
	fun parse():List<LyricLine> {
		// Byte order marks are skipped so a marked LRC text still counts as timed.
		val firstC:Char? = text.firstOrNull { it != '\ufeff' }
		return if (firstC != '[') {
			hasTimestamps = false
			parsePlainLines()
		} else ArrayList<LyricLine>()
			.also {
				try {
					it.populate()
				} catch (e:Exception) {
					logError("Error parsing synced lyrics", e)
				}
			}.also {
				// A throw inside populate happens before any add, leaving the list empty, so it
				// falls back to plain lines.
				hasTimestamps = it.isNotEmpty()
			}.takeIf {
				hasTimestamps
			} ?: parsePlainLines()
	}

	/** Reads every line of [text] as an untimed line. Line order maintained. */
	fun parsePlainLines():List<LyricLine> {
		var index = 0
		return BufferedReader(StringReader(text)).use {
			it.lineSequence()
				.map { line -> LyricLine(line, index++.toLong(), 0) }
				.toList()
		}
	}

	/** Reads the LRC lines of [text] into this list, ordered by their times. */
	private fun ArrayList<LyricLine>.populate() {
		Pattern.compile("\\[(.*?)\\]")
			.also { ptn -> // This pattern matches the typical LRC timestamp pattern [xx:xx.xx]
				val smtd = sortedMapOf<Int, Pair<String, Boolean>>()
				BufferedReader(StringReader(text)).use {
					var hadTime = false
					var first = 0
					for (line in it.lineSequence()) {
						val matcher = ptn.matcher(line)
						// Line text with every bracket tag removed; shadows the text property.
						val text = Pattern.compile("\\[.*?\\]").matcher(line).replaceAll("")
						var times = 0
						while (matcher.find()) {
							val match = matcher.group(1) ?: "0"
							val time = parseTimestampMillis(match)
							if (time >= 0) {
								// Lines sharing a time overwrite each other and the last wins; a
								// line with several tags is stored once per time.
								smtd[time] = text to true
								if (times++ == 0) first = time
								hadTime = true
							}
						}
						// A line without a timestamp after timed lines goes right after the previous line's first time
						if (times == 0 && hadTime)
							// Successive untimed lines take first+1, first+2 and so on, keeping
							// their order.
							smtd[++first] = text to false
					}
				}
				/* Move each untimed line to just before the next key, then add lines in key order */
				val vs = smtd.keys.toList()
				val ivs = vs.iterator()
				var l = 0
				while (ivs.hasNext()) {
					l++
					val k = ivs.next()
					val entry = smtd[k]
					if (entry != null && !entry.second) {
						// Example: keys 1000, 1001 untimed, 5000 move the untimed line to 4999. An
						// untimed last key moves to Int.MAX_VALUE.
						val target = vs.getOrNull(l)?.minus(1) ?: Int.MAX_VALUE
						if (target != k) {
							smtd[target] = entry
							smtd.remove(k)
						}
					}
				}
				l = 0
				for (e in smtd) {
					add(
						LyricLine(
							e.value.first,
							l++.toLong(),
							e.key
						)
					)
				}
			}
	}

	/** Converts a `minutes:seconds` timestamp to milliseconds, or returns -1. */
	fun parseTimestampMillis(time:String):Int {
		try {
			// An empty tag throws here and is logged, returning -1.
			if (time[0].isDigit()) {
				val parts = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				if (parts.size > 1) {
					// Example: 01:02.50 gives 60000 + 2500 = 62500. Tags such as ar:Name start
					// with a non-digit and give -1.
					return parts[0].toInt() * 60000 + (parts[1].toFloat() * 1000.0f).toInt()
				}
			}
		} catch (e:Exception) {
			logError("Error converting text to milliseconds", e)
		}
		return -1
	}
}
