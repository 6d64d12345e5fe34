/*
 * Static helpers for a media app. They write and read little-endian integers, compress and
 * decompress with zlib, normalize album and artist names for matching, and resolve theme color
 * strings to a color value or a ColorFlow. They also find a metadata table in a memory-mapped
 * buffer and build query conditions and filters from Projection column lists. The helpers share no
 * state and need no call order. Some delegate to each other: readLittleEndianLong relies on
 * readFully, writeShortLE on writeLongLE, combine on allOf, and the alias builders near the end on
 * the base condition builders.
 */
package app.coroutine

import android.graphics.Color
import android.util.Base64
import app.albums2.AlbumIdQuery
import app.albums2.ArtistIdQuery
import app.albums2.EmptyQuery
import app.albums2.GenreIdQuery
import app.albums2.MergeableNode
import app.albums2.PlaylistIdQuery
import app.albums2.SmartPlaylistFileFilter
import app.albums2.TrackIdQuery
import app.callbacks.EqualizerCallback
import app.common.Utility
import core.AppContext
import prirelor.gmmp.R
import settings.AppPreferences
import app.filter.MediaFilter as EntityInsertAdapter
import app.flow.ColorFlow
import app.format.ByteArrayTransform
import app.functions.Aesthetic
import app.functions.StatusBarColorMapper
import app.metadata.MetadataBox
import app.operators.flatMapUnbounded
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.PlaylistFileColumn
import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.GroupRule
import app.smartplaylist.SmartPlaylist
import app.streams.EmptyFlow
import app.support.ErrorLogger
import app.text.NameUtils
import app.ui.preferences.LifecycleUtilsKt.regexReplace
import app.util.threadlocal.TaggedObject
import attributes.ThemeAttributes
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.coroutines.Continuation
import query.EmptyProjection
import query.Projection
import query.QueryWhereClause
import query.QueryWhereGroup

open class MediaUtils : Utility {
    companion object {
        @JvmField
        var emptyText: String = ""

        /**
         * Returns the wrapper class for a primitive class, e.g. int becomes java.lang.Integer and
         * void becomes java.lang.Void; a null or non-primitive class comes back unchanged.
         */
        @JvmStatic
        fun boxedType(c: Class<*>?): Class<*>? {
            return when (c) {
                Int::class.javaPrimitiveType -> Int::class.javaObjectType
                Float::class.javaPrimitiveType -> Float::class.javaObjectType
                Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
                Double::class.javaPrimitiveType -> Double::class.javaObjectType
                Long::class.javaPrimitiveType -> Long::class.javaObjectType
                Char::class.javaPrimitiveType -> Char::class.javaObjectType
                Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
                Short::class.javaPrimitiveType -> Short::class.javaObjectType
                Void.TYPE -> Void::class.java
                else -> c
            }
        }

        /**
         * Writes the lowest byteCount bytes of value, least significant first; for example, 0x1234
         * with byteCount 2 writes 0x34 then 0x12.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeLongLE(stream: ByteArrayOutputStream, value: Long, byteCount: Int) {
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                // Byte i is the value shifted right by 8*i and masked. This is meaningful for
                // byteCount 1 to 8, since Kotlin wraps a Long shift count modulo 64, so a ninth
                // byte would repeat the lowest one.
                bytes[i] = ((value shr (i * 8)) and 0xFFL).toByte()
            }
            stream.write(bytes)
        }

        /**
         * Two-byte little-endian write through writeLongLE; only the low 16 bits of value reach
         * the stream.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeShortLE(stream: ByteArrayOutputStream, value: Int) {
            writeLongLE(stream, value.toLong(), 2)
        }


        /**
         * Reduces an album title to a lowercase, punctuation-free key so that variants of one
         * title compare equal; a null title gives an empty string.
         */
        @JvmStatic
        fun normalizeAlbumName(s: String?): String {
            if (s == null) return ""
            // A parenthesized tail is cut only when the closing parenthesis ends the string,
            // greedily from the first '('; "the wall (disc 1)" becomes "the wall ". Apostrophes
            // are removed before the next step, so "don't" becomes "dont" rather than "don t".
            var result = regexReplace("'", regexReplace("[(].*[)]$", s.lowercase(Locale.US), ""), "")
            // Every non-word character, underscore included, becomes a space, so "nevermind - cd"
            // turns into "nevermind   cd" and the suffix patterns below still find a single space
            // before the word.
            result = regexReplace("[\\W_]", result, " ").trim { it <= ' ' }
            // The suffixes are stripped once each, in this fixed order. "foo ep cd" loses " cd"
            // here and then " ep" further down, ending as "foo". "foo cd ep" only loses " ep",
            // because the " cd" check has already run.
            result = regexReplace(" cds$", result, "")
            result = regexReplace(" cd$", result, "")
            result = regexReplace(" cdm$", result, "")
            result = regexReplace(" promo$", result, "")
            result = regexReplace(" advance$", result, "")
            result = regexReplace(" vinyl$", result, "")
            result = regexReplace(" ep$", result, "")
            result = regexReplace(" demo$", result, "")
            result = regexReplace(" digipack$", result, "")
            result = regexReplace(" limited edition$", result, "")
            result = regexReplace(" special edition$", result, "")
            result = regexReplace(" bonus$", result, "")
            result = regexReplace(" bonus track$", result, "")
            result = regexReplace(" ukcds$", result, "")
            result = regexReplace(" reissue$", result, "")
            result = regexReplace(" remastered$", result, "")
            result = regexReplace(" web$", result, "")
            return result.trim { it <= ' ' }
        }

        /**
         * Same cleanup as normalizeAlbumName, but case is kept and no edition suffixes are
         * stripped; a null name gives an empty string.
         */
        @JvmStatic
        fun normalizeArtistName(s: String?): String {
            if (s == null) return ""
            val result = regexReplace("'", regexReplace("[(].*[)]$", s, ""), "")
            // Punctuation turns into spaces first, so "Artist feat. Other" becomes "Artist feat
            // Other". The case-insensitive pattern then drops everything from " feat" on, leaving
            // "Artist".
            return regexReplace("(?i)\\sfeat[.\\s].*$", regexReplace("[\\W_]", result, " "), "").trim { it <= ' ' }
        }

        /**
         * Turns a color reference string into a color. A '!' prefix names a key color, a '?'
         * prefix names a theme attribute, and anything else gives null. The theme t is
         * dereferenced with !!, so it must be non-null for every string except the empty string
         * and plain strings without a '?' prefix.
         */
        @JvmStatic
        fun resolveColorRef(t: Aesthetic?, s: String): Int? {
            if (s.startsWith('!')) {
                return t!!.keyColor(s.substring(1))
            }
            // A non-empty string without a '?' prefix is no color reference, so null is returned;
            // the empty string falls through to the case below that also returns null.
            if (s.length > 0 && !s.startsWith('?')) return null
            val attr: Int
            when (s) {
                "" -> {
                    return null
                }

                "?attr/colorPrimaryDark", "?android:attr/colorPrimaryDark" -> {
                    return t!!.attrColor(2130968927)
                }

                "?android:attr/colorPrimary", "?attr/colorPrimary" -> {
                    attr = 2130968925
                }

                "?android:attr/colorAccent", "?attr/colorAccent" -> {
                    attr = 2130968893
                }

                "?android:attr/windowBackground" -> {
                    attr = android.R.attr.windowBackground
                }

                "?android:attr/navigationBarColor" -> {
                    // The navigation bar color is read straight from the theme preferences under
                    // the attribute's name, with black as the default when nothing is stored.
                    return t!!.prefs().getInt(ThemeAttributes.getAttributeName(t, android.R.attr.navigationBarColor), Color.BLACK)
                }

                "?android:attr/statusBarColor" -> {
                    // A stored status bar color wins; without one, the same attribute as the
                    // colorPrimaryDark case is used.
                    val key = ThemeAttributes.getStatusBarColorName(t!!)
                    return if (t.prefs().contains(key)) t.keyColor(key) else t.attrColor(2130968927)
                }

                "?android:attr/textColorPrimary" -> {
                    attr = android.R.attr.textColorPrimary
                }

                "?android:attr/textColorSecondary" -> {
                    attr = android.R.attr.textColorSecondary
                }

                "?android:attr/textColorPrimaryInverse" -> {
                    attr = android.R.attr.textColorPrimaryInverse
                }

                "?android:attr/textColorSecondaryInverse" -> {
                    attr = android.R.attr.textColorSecondaryInverse
                }

                else -> {
                    // Any other '?' reference is treated as a key color named by the text after
                    // the '?'.
                    return t!!.keyColor(s.substring(1))
                }
            }
            return t!!.attrColor(attr)
        }


        /**
         * Compresses the bytes with zlib at the fastest level and returns the compressed array.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun deflate(bs: ByteArray): ByteArray {
            val deflater = Deflater(Deflater.BEST_SPEED)
            try {
                val baos = ByteArrayOutputStream()
                // Closing the stream via use finishes the deflate block, so the compressed data is
                // complete before toByteArray reads it.
                DeflaterOutputStream(baos, deflater).use { dos -> dos.write(bs) }
                return baos.toByteArray()
            } finally {
                // DeflaterOutputStream does not end a Deflater it was handed, so the native memory
                // is released here even when writing throws.
                deflater.end()
            }
        }


        /**
         * Builds one filter from the column conditions of all projections, leaving out any
         * condition on the given field.
         */
        @JvmStatic
        fun buildFilterChain(projections: ArrayList<Projection>, field: NamedField): EntityInsertAdapter {
            val nodes = ArrayList<MergeableNode>()
            for (projection in projections) {
                val columns = projection.getColumns()
                val nodesList = ArrayList<MergeableNode>()
                for (hm in columns) {
                    val f = hm.field
                    var node: MergeableNode? = null
                    if (f != field) {
                        val value = hm.value
                        // A URI column becomes a file filter only when its value is a String;
                        // other value types are skipped.
                        if (f == PlaylistFileColumn.URI) {
                            if (value is String) node = SmartPlaylistFileFilter(value)
                        } else if (value is Long) {
                            node = when (hm.field) {
                                GenreColumn.ID -> PlaylistIdQuery(value)
                                ArtistSearchColumn.ID -> GenreIdQuery(value)
                                ArtistColumn.ID -> AlbumIdQuery(value)
                                ComposerColumn.ID -> TrackIdQuery(value)
                                AlbumColumn.ID -> ArtistIdQuery(value)
                                else -> null
                            }
                        }
                    }
                    if (node != null) nodesList.add(node)
                }
                nodes.addAll(nodesList)
            }

            // No usable condition yields an EmptyQuery, and a single one is returned as it is.
            if (nodes.isEmpty()) return EmptyQuery()
            var filter = nodes.first()
            if (nodes.size == 1) return filter
            // Left fold over the remaining nodes: with nodes a, b and c the result is
            // a.mergeWith(b).mergeWith(c).
            for (node in nodes.subList(1, nodes.size)) {
                filter = filter.mergeWith(node)
            }
            return filter
        }

        /**
         * Euclidean distance computed with Math.hypot; for example, (0,0) to (3,4) gives 5.
         */
        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        /**
         * Calls first(), so a projection without columns throws NoSuchElementException;
         * firstCondition returns null in that case instead.
         */
        @JvmStatic
        fun firstColumn(projection: Projection): QueryWhereClause {
            return projection.getColumns().first()
        }

        // Appends "<" to each part, shifts every byte up by one, Base64-decodes the result and joins the parts
        @JvmStatic
        fun decodeParts(list: List<String>): String {
            return list.map { NameUtils.concat(it, "<").toByteArray(Charsets.UTF_8) }
                .map { bytes -> bytes.map { (it + 1).toByte() }.toByteArray() }
                .map { Base64.decode(it, Base64.DEFAULT) }
                .joinToString("", transform = ByteArrayTransform(1))
        }

        /**
         * Uses the identity hash, which ignores any overridden hashCode; a null value gives 0,
         * written as "0".
         */
        @JvmStatic
        fun identityHashHex(value: Any?): String {
            return Integer.toHexString(System.identityHashCode(value))
        }

        /**
         * Returns the value of the first column on the field, looking through the projections in
         * order.
         */
        @JvmStatic
        fun findLongValue(projections: ArrayList<Projection>, field: NamedField): Long? {
            for (projection in projections) {
                val column = projection.getColumns().firstOrNull { it.field == field }
                // The search stops at the first projection that has the field, so a non-Long value
                // there yields null even if a later projection holds a Long.
                if (column != null) return column.value as? Long
            }
            return null
        }

        /**
         * Builds the audiobook smart playlist from the "audiobook_paths" preference, falling back
         * to fixed rules when no paths are stored.
         */
        @JvmStatic
        fun audiobookPlaylist(): SmartPlaylist {
            val stringSet = AppPreferences.getPreferences().getStringSet("audiobook_paths", emptySet())
            // Each stored path becomes one FieldRule(5, 4, path), and all of them go into a single
            // GroupRule; rule order follows the set's iteration order.
            if (stringSet != null && !stringSet.isEmpty()) {
                val rules = stringSet.map<String, ConfigElement> { FieldRule(5, 4, it) }.toMutableList()
                val title = AppContext.resources?.getString(R.string.audiobooks) ?: ""
                val elements = arrayListOf<ConfigElement>(GroupRule(rules, false))
                return SmartPlaylist(title, rules = elements)
            }
            // Without stored paths, three fixed rules are grouped the same way. As in the branch
            // above, the title is an empty string when the resources are not available.
            val title = AppContext.resources?.getString(R.string.audiobooks) ?: ""
            val rules = arrayListOf<ConfigElement>(
                FieldRule(5, 2, "audiobook"),
                FieldRule(4, 4, "audiobook"),
                FieldRule(5, 5, ".m4b")
            )
            val elements = arrayListOf<ConfigElement>(GroupRule(rules, false))
            return SmartPlaylist(title, rules = elements)
        }

        /**
         * Works like findLongValue, but for String values.
         */
        @JvmStatic
        fun findStringValue(projections: ArrayList<Projection>, s: NamedField): String? {
            for (projection in projections) {
                val columns = projection.getColumns()
                // find the first column on the given field
                var found: QueryWhereClause? = null
                for (item in columns) {
                    if (item.field == s) {
                        found = item
                        break
                    }
                }
                val hm = found
                // As in findLongValue, the first projection holding the field decides the result;
                // a non-String value returns null without searching on.
                if (hm != null) return hm.value as? String
            }
            return null
        }

        /**
         * Flow version of resolveColorRef. The empty string and unknown '?' references use
         * fallback when it is given, and plain strings without a '?' prefix give EmptyFlow.
         */
        @JvmStatic
        fun resolveColorFlow(t: Aesthetic?, s: String, fallback: ColorFlow?): ColorFlow? {
            return when {
                s.startsWith('!') -> t!!.keyColorFlow(s.substring(1))
                // EmptyFlow is returned before the fallback is considered, so a plain string never
                // reaches fallback.
                s.length > 0 && !s.startsWith('?') -> EmptyFlow
                else -> when (s) {
                    "" -> fallback

                    "?android:attr/colorAccent" -> t!!.attrColorFlow(2130968893)

                    "?android:attr/colorPrimary" -> t!!.attrColorFlow(2130968925)

                    "?android:attr/colorPrimaryDark" -> t!!.attrColorFlow(2130968925).flatMapUnbounded(EqualizerCallback(t, 1))

                    "?attr/colorAccent" -> t!!.attrColorFlow(2130968893)

                    "?attr/colorPrimary" -> t!!.attrColorFlow(2130968925)

                    "?attr/colorPrimaryDark" -> t!!.attrColorFlow(2130968925).flatMapUnbounded(EqualizerCallback(t, 1))

                    "?android:attr/statusBarColor" -> t!!.attrColorFlow(2130968925).flatMapUnbounded(EqualizerCallback(t, 1))
                        .flatMapUnbounded(StatusBarColorMapper(t, 0))

                    "?android:attr/navigationBarColor" -> t!!.prefStore()
                        .intPref(Color.BLACK, ThemeAttributes.getAttributeName(t, android.R.attr.navigationBarColor)).asFlow()

                    "?android:attr/textColorPrimary" -> t!!.attrColorFlow(android.R.attr.textColorPrimary)

                    "?android:attr/textColorPrimaryInverse" -> t!!.attrColorFlow(android.R.attr.textColorPrimaryInverse)

                    "?android:attr/textColorSecondary" -> t!!.attrColorFlow(android.R.attr.textColorSecondary)

                    "?android:attr/textColorSecondaryInverse" -> t!!.attrColorFlow(android.R.attr.textColorSecondaryInverse)

                    "?android:attr/windowBackground" -> t!!.attrColorFlow(android.R.attr.windowBackground)

                    else -> fallback ?: t!!.keyColorFlow(s.substring(1))
                }
            }
        }


        /**
         * Finds an entry in a table stored at a mapped buffer and returns a MetadataBox positioned
         * on it. Returns null and logs an error when the count is implausible or no matching entry
         * exists.
         */
        @JvmStatic
        fun readMetadataBox(buffer: MappedByteBuffer): MetadataBox? {
            // A duplicate shares the bytes but has its own position and byte order, so the
            // caller's buffer is left untouched.
            with(buffer.duplicate()) {
                order(ByteOrder.BIG_ENDIAN)
                // The header layout is 4 skipped bytes, an unsigned 16-bit entry count, then 6
                // more skipped bytes.
                position(position() + 4)
                // The count is read as unsigned, and more than 100 entries is treated as
                // unreadable data.
                val entryCount = getShort().toInt() and 0xffff
                if (entryCount > 100) {
                    ErrorLogger.logError("Cannot read metadata.")
                    return null
                }
                position(position() + 6)
                var uuidBox = -1L
                // Each directory record is 16 bytes: a tag, 4 skipped bytes, an unsigned 32-bit
                // offset and 4 more skipped bytes. Scanning stops at the first matching tag.
                for (i in 0 until entryCount) {
                    val type = int
                    position(position() + 4)
                    val offset = int.toUInt().toLong()
                    position(position() + 4)
                    // 'meta' table tag
                    if (1835365473 == type) {
                        uuidBox = offset
                        break
                    }
                }
                if (uuidBox != -1L) {
                    // This moves to the absolute offset of the found table; the sum reduces to
                    // position(uuidBox), truncated to Int.
                    position(position() + (uuidBox - position()).toInt())
                    position(position() + 12)
                    val dictionaryEntryCount = int.toUInt().toLong()
                    // After a 12-byte table header and a 32-bit count, each dictionary record is
                    // 12 bytes: tag, offset relative to the table start, and one ignored int.
                    for (i in 0 until dictionaryEntryCount) {
                        val n = int // entry tag
                        val vo = int.toUInt().toLong() // entry offset
                        getInt()
                        // 'Emji' or 'emji' entry tag
                        if (1164798569 == n || 1701669481 == n) {
                            // The entry's data starts at the table offset plus the entry offset.
                            position((vo + uuidBox).toInt())
                            val box = MetadataBox()
                            // The entry's data is little-endian, unlike the big-endian directory
                            // read above.
                            order(ByteOrder.LITTLE_ENDIAN)
                            // Absolute reads do not move the position. For example, at position
                            // 100 with 8 stored there, the table sits at 108; if 108 holds 6, the
                            // vtable starts at 102, and its size is the short stored at 102.
                            val tableOffset = getInt(position())
                            val p = position() + tableOffset
                            box.byteBuffer = this
                            box.tablePosition = p
                            box.vtableStart = p - getInt(p)
                            box.vtableSize = box.byteBuffer.getShort(box.vtableStart).toInt()
                            return box
                        }
                    }
                }
            }
            ErrorLogger.logError("Cannot read metadata.")
            return null
        }

        /**
         * Reads size bytes as an unsigned little-endian number; for example, bytes 0x34, 0x12 give
         * 0x1234.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndianLong(stream: InputStream, size: Int): Long {
            var value = 0L
            val buffer = readFully(stream, size)!!
            for (i in 0 until size) {
                // The shifted bytes never overlap for size up to 8, so adding them gives the same
                // result as OR. If the stream runs short, readFully returns null and the !! above
                // throws.
                value += (buffer[i].toLong() and 0xFFL) shl (i * 8)
            }
            return value
        }

        /**
         * Inflates zlib data from the stream into a new array of bufferSize bytes and returns that
         * whole array.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun inflateStream(stream: FileInputStream, expectedOutputSize: Int, bufferSize: Int): ByteArray {
            val inflater = Inflater()
            try {
                val out = ByteArray(bufferSize)
                val buffer = ByteArray(2048)
                var totalBytesRead = 0
                var totalBytesWritten = 0
                // The loop ends when the inflater finishes or needs a dictionary, or once the
                // count of compressed bytes read reaches expectedOutputSize.
                while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < expectedOutputSize) {
                    val bytesRead = stream.read(buffer)
                    // End of stream before the loop stops throws IllegalStateException through
                    // error().
                    if (bytesRead < 0) error("Invalid zip data. Stream ended after \$totalBytesRead bytes. Expected $expectedOutputSize bytes")
                    inflater.setInput(buffer, 0, bytesRead)
                    try {
                        // Each chunk is inflated into the space left in out after the bytes
                        // already written.
                        totalBytesWritten += inflater.inflate(out, totalBytesWritten, bufferSize - totalBytesWritten)
                        totalBytesRead += bytesRead
                    } catch (e: DataFormatException) {
                        throw IllegalStateException(e.message)
                    }
                }
                // totalBytesRead counts bytes taken from the stream, and it must land exactly on
                // expectedOutputSize; otherwise decompression fails with IllegalStateException.
                if (totalBytesRead != expectedOutputSize) {
                    error("Didn't read enough bytes during decompression. " + "expected=$expectedOutputSize actual=$totalBytesRead")
                }
                check(inflater.finished()) { "Inflater did not finish" }
                // The array is not trimmed to the bytes actually written, so anything past them
                // stays zero.
                return out
            } finally {
                // Releases the inflater's native memory on both success and failure.
                inflater.end()
            }
        }

        /**
         * Loops because a single read may return fewer bytes than asked for. A size of 0 returns
         * an empty array without reading.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readFully(stream: InputStream, size: Int): ByteArray? {
            val buffer = ByteArray(size)
            var totalBytesRead = 0
            while (totalBytesRead < size) {
                val bytesRead = stream.read(buffer, totalBytesRead, size - totalBytesRead)
                // End of stream before size bytes have arrived logs the shortfall and returns
                // null, discarding the partial data.
                if (bytesRead < 0) {
                    ErrorLogger.logErrorMessage("Not enough bytes to read: $size")
                    return null
                }
                totalBytesRead += bytesRead
            }
            return buffer
        }

        /**
         * The builders below pair a field, an SQL-style operator and a value into one
         * QueryWhereClause without checking the value.
         */
        @JvmStatic
        fun equalTo(field: NamedField, value: Any?): QueryWhereClause {
            return QueryWhereClause(field, "=", value)
        }

        // Turns the words of the text into a LIKE prefix pattern, collapsing repeated wildcards
        @JvmStatic
        fun likeWords(field: NamedField, s: String): QueryWhereClause {
            // The text is trimmed, and each non-word character becomes %, including underscores,
            // which LIKE treats as a one-character wildcard. A % is appended and runs of % are
            // collapsed. For example, " rock n' roll" becomes "rock%n%%roll%" and then
            // "rock%n%roll%".
            val pattern = regexReplace(
                "(%)\\1+",
                String.format("%s%%", regexReplace("[\\W_]", s.trim { it <= ' ' }, "%")),
                "%"
            )
            return QueryWhereClause(field, "LIKE", pattern)
        }

        @JvmStatic
        fun greaterThan(field: NamedField, value: Int?): QueryWhereClause {
            return QueryWhereClause(field, ">", value)
        }

        @JvmStatic
        fun greaterOrEqual(field: NamedField, value: Any?): QueryWhereClause {
            return QueryWhereClause(field, ">=", value)
        }

        @JvmStatic
        fun isIn(field: NamedField, values: List<*>?): QueryWhereClause {
            return QueryWhereClause(field, "IN", values)
        }

        @JvmStatic
        fun like(field: NamedField, value: Any?): QueryWhereClause {
            return QueryWhereClause(field, "LIKE", value)
        }

        @JvmStatic
        fun lessOrEqual(field: NamedField, value: Any?): QueryWhereClause {
            return QueryWhereClause(field, "<=", value)
        }

        @JvmStatic
        fun safeToString(continuation: Continuation<*>): String {
            // Objects other than TaggedObject get an identity hash appended. If their toString
            // throws, runCatching turns that into null and the class name is used instead, so a
            // string is always returned.
            return when (val result = continuation) {
                is TaggedObject -> result.toString()
                else -> runCatching { result.toString() + "@" + identityHashHex(continuation) }.getOrNull()
                    ?: (continuation::class.java.name + '@' + identityHashHex(continuation))
            }
        }

        // Combines the non-empty projections with AND
        @JvmStatic
        fun allOf(vararg projections: Projection): Projection {
            // EmptyProjection entries are dropped; if nothing remains, a new EmptyProjection is
            // returned.
            val list = ArrayList<Projection>()
            for (projection in projections) {
                if (projection !is EmptyProjection) {
                    list.add(projection)
                }
            }
            // A single remaining projection is still wrapped in an AND group.
            if (list.isEmpty()) {
                return EmptyProjection()
            }
            return QueryWhereGroup(list, "AND")
        }

        // The condition builders under the names the library code calls them by.
        @JvmStatic fun equalsCondition(field: NamedField, value: Any?): QueryWhereClause = equalTo(field, value)
        @JvmStatic fun whereEquals(field: NamedField, value: Any?): QueryWhereClause = equalTo(field, value)
        @JvmStatic fun whereEqualsLong(field: NamedField, value: Long): QueryWhereClause = equalTo(field, value)
        @JvmStatic fun likeCondition(field: NamedField, value: Any?): QueryWhereClause = like(field, value)
        @JvmStatic fun whereLike(field: NamedField, value: Any?): QueryWhereClause = like(field, value)
        @JvmStatic fun wildcardLikeCondition(field: NamedField, s: String): QueryWhereClause = likeWords(field, s)
        @JvmStatic fun inCondition(field: NamedField, values: List<*>?): QueryWhereClause = isIn(field, values)
        @JvmStatic fun greaterOrEqualCondition(field: NamedField, value: Any?): QueryWhereClause = greaterOrEqual(field, value)
        @JvmStatic fun lessOrEqualCondition(field: NamedField, value: Any?): QueryWhereClause = lessOrEqual(field, value)
        /** All the given conditions, joined by AND (a single one is wrapped in the group too). */
        @JvmStatic fun andOf(vararg projections: Projection): QueryWhereGroup = QueryWhereGroup(projections.toList(), "AND")
        /**
         * Unlike combine, this keeps EmptyProjection entries inside the group.
         */
        @JvmStatic fun where(vararg projections: Projection): Projection = QueryWhereGroup(projections.toList(), "AND")
        /**
         * Delegates to allOf, so empty projections are dropped and no projections at all give an
         * EmptyProjection.
         */
        @JvmStatic fun combine(vararg projections: Projection): Projection = allOf(*projections)
        /** The first column condition of a filter, or null when it has none. */
        @JvmStatic fun firstCondition(projection: Projection): QueryWhereClause? = projection.getColumns().firstOrNull()
    }
}
