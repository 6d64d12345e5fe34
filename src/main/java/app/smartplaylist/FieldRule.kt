package app.smartplaylist

import android.content.Context
import android.text.format.DateFormat
import core.AppContext
import app.util3.DebugLog
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.AliasedField
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.MultiQueryField
import app.query.NamedField
import app.query.TrackColumn
import app.helpers.LogTagged
import mapping.SmartFieldMapper
import app.dispatch3.MediaHelpers
import java.io.File
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import org.w3c.dom.Node
import org.xmlpull.v1.XmlSerializer
import query.EmptyProjection
import query.Projection
import query.QueryWhereClause
import query.QueryWhereGroup
import app.support.ErrorLogger
import app.util.AppUtils

class FieldRule(
    @JvmField var field: Int = 0,
    @JvmField var operator: Int = 0,
    @JvmField var value: String = "",
    @JvmField var timeUnit: Int = 0
) : ConfigElement(), LogTagged {

    var lastModified: Long = 0L

    /** The rule's value for ConfigElement: when it was last changed. */
    override fun getValue(): Long = lastModified

    override fun setValue(id: Long) {
        lastModified = id
    }

    /**
     * A child with no text keeps its constructor default. Non-numeric Field, Operator or TimeUnit
     * text throws NumberFormatException. Other names, such as Version, are ignored.
     */
    override fun loadFromNode(node: Node) {
        val childNodes = node.childNodes
        val numNodes = childNodes.length
        for (i in 0 until numNodes) {
            val childNode = childNodes.item(i)
            val firstChild = childNode.firstChild
            if (firstChild != null) {
                val childValue = firstChild.nodeValue
                if (childValue != null) {
                    when (childNode.nodeName) {
                        "Field" -> field = childValue.toInt()
                        "Operator" -> operator = childValue.toInt()
                        "Value" -> value = childValue
                        "TimeUnit" -> timeUnit = childValue.toInt()
                    }
                }
            }
        }
    }

    // a field of -1 links to another playlist
    override fun isEnabled(): Boolean = field == -1

    /**
     * Return true if the rule has a chance of returning results i.e. it can be translated to
     * a non-empty query
     */
    override fun isAvailable(context: Context): Boolean {
        // Only date fields 10/11 with an absolute-date operator (0/1) need their text to parse.
        // Relative amounts (2/3) are not checked here.
        if ((field == 10 || field == 11) && operator < 2) {
            // this field represents a date/time so check if text can be parsed as date using
            // user's preferred date format
            try {
                DateFormat.getDateFormat(context)
                    .parse(value)
            } catch (e: Exception) {
                // parsing failed
                return false
            }
        }

        // the rule is always enabled for all other field types
        return true
    }

    override fun writeToXml(serializer: XmlSerializer) {
        serializer.startTag("", "Rule")
        MediaHelpers.writeTextElement(serializer, "Version", "1")
        MediaHelpers.writeTextElement(serializer, "Field", "" + field)
        MediaHelpers.writeTextElement(serializer, "Operator", "" + operator)
        MediaHelpers.writeTextElement(serializer, "Value", value)
        MediaHelpers.writeTextElement(serializer, "TimeUnit", "" + timeUnit)
        serializer.endTag("", "Rule")
    }

    /**
     * lastModified is left out, so rules that differ only in timestamp are equal. hashCode uses
     * the same four fields, which keeps it consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is FieldRule) {
            // the difference in timestamps is ignored
            return ((field == other.field) &&
                    (operator == other.operator) &&
                    (value == other.value) &&
                    (timeUnit == other.timeUnit))
        }
        return false
    }

    override fun hashCode(): Int {
        var result = field
        result = 31 * result + operator
        result = 31 * result + value.hashCode()
        result = 31 * result + timeUnit
        return result
    }

    /**
     * Returns null for an unknown field or an invalid operator, and EmptyProjection for a link
     * that is recursive or resolves to nothing.
     */
    override fun createSnapshot(visited: LinkedHashSet<String>, hint: Int?): Projection? {
        if (field == -1) {
            // playlist link rules represent a complete sub-conditional tree so
            // transform the linked playlist's rules to compose the complete snap-shot projection
            val playlistPath = value.split("|").firstOrNull()
            if (playlistPath != null) {
                // The path is marked visited before the linked playlist loads, so any link back to
                // it, direct or indirect, yields an empty projection instead of endless recursion.
                if (!visited.contains(playlistPath)) {
                    // playlist path marked as visited
                    visited.add(playlistPath)
                    val playlist = SmartPlaylist()
                    playlist.load(File(playlistPath))
                    val projections = playlist.rules.map { group ->
                        group.createSnapshot(
                            visited,
                            hint
                        )
                    }
                    visited.remove(playlistPath)
                    // remove any empty projections
                    val filteredProjections = ArrayList<Projection?>()
                    for (projection in projections) {
                        // Only EmptyProjection is dropped here; null results from invalid
                        // sub-rules are dropped when the group is built.
                        if (projection !is EmptyProjection) {
                            // add projection to filtered list
                            filteredProjections.add(projection)
                        }
                    }
                    if (!filteredProjections.isEmpty()) {
                        // link with appropriate connecting operator
                        return if (playlist.matchAll) {
                            QueryWhereGroup(filteredProjections.filterNotNull(), "AND")
                        } else {
                            QueryWhereGroup(filteredProjections.filterNotNull(), "OR")
                        }
                    }
                    // return an empty projection as this is what the sub-rules resulted in
                    return EmptyProjection()
                }
                AppUtils.logVerbose(
                    this,
                    "Recursive playlist links are not allowed"
                )
                // return an empty projection
                return EmptyProjection()
            }
            // return an empty projection
            return EmptyProjection()
        }
        val column: NamedField = SmartFieldMapper.columnFor(field)
        var rewriteArtistField = column
        // Artist is swapped for the aliased album-artist field before every later check, so those
        // checks see the swapped field, not ARTIST.
        if (rewriteArtistField === ArtistColumn.ARTIST) {
            // artist specified in rule is treated as album artist in smart playlist
            rewriteArtistField = AlbumArtistAliases.getAliasedAlbumArtistField()
        }
        // change fields for contains multi-value fields
        var queryField: NamedField = rewriteArtistField
        // Operators 2 and 3 (contains) query the "_multi" column instead, e.g. "genre" becomes
        // "genre_multi". A hint of 4 skips this for genre, and a hint of 0 skips it for artist.
        if (operator == 2 || operator == 3) {
            if (rewriteArtistField === GenreColumn.GENRE && (hint == null || hint != 4)) {
                // use genre multi field
                queryField =
                    MultiQueryField(rewriteArtistField, rewriteArtistField.fname + "_multi")
            } else if (rewriteArtistField === ArtistSearchColumn.ARTIST && (hint == null || hint != 0)) {
                // use artist multi field
                queryField =
                    MultiQueryField(rewriteArtistField, rewriteArtistField.fname + "_multi")
            }
        }
        val binaryCalculation: String
        if (rewriteArtistField === ArtistSearchColumn.ARTIST || rewriteArtistField === ArtistColumn.ARTIST ||
            rewriteArtistField == AlbumArtistAliases.getAliasedAlbumArtistField() ||
            rewriteArtistField === TrackColumn.NAME || rewriteArtistField === AlbumColumn.ALBUM ||
            rewriteArtistField === GenreColumn.GENRE || rewriteArtistField === ComposerColumn.COMPOSER ||
            rewriteArtistField === TrackColumn.URI
        ) {
            // text fields are matched with LIKE patterns
            binaryCalculation =
                if (operator != 1 && operator != 3 && operator != 6 && operator != 7) "LIKE" else "NOT LIKE"
        } else if (rewriteArtistField === TrackColumn.YEAR || rewriteArtistField === TrackColumn.DURATION ||
            rewriteArtistField === TrackColumn.RATING || rewriteArtistField === TrackColumn.PLAYCOUNT ||
            rewriteArtistField === TrackColumn.SKIPCOUNT || rewriteArtistField === TrackColumn.NUMBER ||
            rewriteArtistField === TrackColumn.DISC_NO || rewriteArtistField === TrackColumn.ID ||
            rewriteArtistField === AlbumColumn.ID || rewriteArtistField === ArtistSearchColumn.ID ||
            rewriteArtistField === ArtistColumn.ID || rewriteArtistField === GenreColumn.ID ||
            rewriteArtistField === ComposerColumn.ID
        ) {
            // Numbers accept only operators 0 to 5. Any other operator, including the text-only 6
            // and 7, makes the whole rule yield null.
            binaryCalculation = when (operator) {
                0 -> "="
                1 -> "!="
                2 -> ">"
                3 -> ">="
                4 -> "<"
                5 -> "<="
                else -> {
                    ErrorLogger.logInvalidOperator(operator, " invalid smart playlist operator")
                    return null
                }
            }
        } else if (rewriteArtistField === TrackColumn.DATE_ADDED || rewriteArtistField === TrackColumn.LAST_PLAYED) {
            // Date operators 0/1 take an absolute date, and 2/3 take an amount counted back from
            // now. In both cases the even operator means "after" (>) and the odd one means
            // "before" (<).
            binaryCalculation = when (operator) {
                0, 2 -> ">"
                1, 3 -> "<"
                else -> {
                    ErrorLogger.logInvalidOperator(
                        operator,
                        " invalid smart playlist operator"
                    )
                    return null
                }
            }
        } else {
            ErrorLogger.logInvalidField(rewriteArtistField, " invalid smart playlist field")
            return null
        }
        // The alias is unwrapped only after the operator is chosen, so the value conversion below
        // compares the underlying column. queryField still keeps the aliased or multi field.
        if (rewriteArtistField is AliasedField) {
            rewriteArtistField = rewriteArtistField.aliasedField
        }
        val rewriteArtistValue: Any
        if (rewriteArtistField === ArtistSearchColumn.ARTIST || rewriteArtistField === ArtistColumn.ARTIST ||
            rewriteArtistField === TrackColumn.NAME || rewriteArtistField === AlbumColumn.ALBUM ||
            rewriteArtistField === GenreColumn.GENRE || rewriteArtistField === ComposerColumn.COMPOSER ||
            rewriteArtistField === TrackColumn.URI
        ) {
            // The pattern and the LIKE/NOT LIKE choice above work together: 0/1 match exactly, 2/3
            // use "%v%" (contains), 4/6 use "v%" (starts with) and 5/7 use "%v" (ends with). The
            // odd operators 1, 3, 6 and 7 negate the match. For example, operator 6 with "Bo"
            // gives NOT LIKE 'Bo%'.
            rewriteArtistValue = when (operator) {
                2, 3 -> "%$value%"
                4, 6 -> "$value%"
                5, 7 -> "%$value"
                else -> value
            }
        } else if (rewriteArtistField === TrackColumn.RATING) {
            // Rating is doubled and then truncated, so "3.5" becomes 7 and "2.2" becomes 4.
            // Unparsable text gives 0.
            val floatVal = value.toFloatOrNull()
            rewriteArtistValue = (floatVal?.times(2f))?.toInt() ?: 0
        } else if (rewriteArtistField === TrackColumn.DURATION) {
            val longVal = value.toLongOrNull()
            var duration =
                (longVal ?: 0L)

            // multiply by unit interval
            when (timeUnit) {
                // Unit 1 multiplies by 60, 2 by 3600 and 3 by 86400; any other unit leaves the
                // number as is. Unlike dates, there is no conversion to millis. For example, "5"
                // with unit 1 gives 300.
                1 -> duration *= 60
                2 -> duration *= (60 * 60)
                3 -> duration *= (60 * 60 * 24)
            }
            rewriteArtistValue = duration
        } else if (rewriteArtistField === TrackColumn.YEAR || rewriteArtistField === TrackColumn.PLAYCOUNT ||
            rewriteArtistField === TrackColumn.SKIPCOUNT || rewriteArtistField === TrackColumn.NUMBER ||
            rewriteArtistField === TrackColumn.DISC_NO
        ) {
            rewriteArtistValue = (value.toIntOrNull() ?: 0)
        } else if (rewriteArtistField === TrackColumn.ID || rewriteArtistField === AlbumColumn.ID ||
            rewriteArtistField === ArtistSearchColumn.ID || rewriteArtistField === ArtistColumn.ID ||
            rewriteArtistField === GenreColumn.ID || rewriteArtistField === ComposerColumn.ID
        ) {
            // use a default id of 0 instead of null
            val longVal = value.toLongOrNull()
            rewriteArtistValue =
                (longVal ?: 0L)
        } else if (rewriteArtistField === TrackColumn.DATE_ADDED || rewriteArtistField === TrackColumn.LAST_PLAYED) {
            if (operator < 2) {
                // this field represents a date/time so parse the date from the given text
                val max = Calendar.getInstance()
                try {
                    // If parsing fails, max keeps its initial value, the current time. A null
                    // result also falls back to now. The !! throws if AppContext.dateFormat is
                    // unset.
                    max.time = AppContext.dateFormat!!
                        .parse(value) ?: Date()
                } catch (e: ParseException) {
                    DebugLog.logException("SmartPlaylistHelpers", e)
                }
                // dates in queries are stored as strings hence convert to string here
                rewriteArtistValue = "" + max.time.time
            } else {
                // convert from value and given unit of time to milliseconds
                val longVal = value.toLongOrNull()
                // Relative date, in seconds scaled by timeUnit and then converted to millis. For
                // example, "2" with unit 3 is 2*86400*1000 = 172,800,000 ms before now. Text that
                // is not a number gives 0L, the epoch.
                if (longVal != null) {
                    var millis: Long = longVal

                    // multiply by respective unit interval
                    when (timeUnit) {
                        1 -> millis *= 60
                        2 -> millis *= (60 * 60)
                        3 -> millis *= (60 * 60 * 24)
                    }

                    // convert from seconds to milliseconds
                    millis *= 1000

                    // subtract from current time
                    val now = Date()
                    rewriteArtistValue = now.time - millis
                } else {
                    rewriteArtistValue = 0L
                }
            }
        } else {
            rewriteArtistValue = value
        }

        // create clause with field, user operator, and value columns
        return QueryWhereClause(queryField, binaryCalculation, rewriteArtistValue)
    }
}
