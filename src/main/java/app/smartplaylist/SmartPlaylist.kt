/*
 * Holds a smart playlist definition (name, ordering, limit, grouping, match mode and rule list),
 * reads it from an XML file, writes it back, and turns it into query parameters. buildQuery first
 * reloads the rules when isStale reports that the backing file changed. It then converts each rule
 * into a projection, joins them with AND or OR, and decides whether the combined filter goes into
 * WHERE, into a group-by HAVING, or both. load and save share the file field, and load stores the
 * file's modification time in lastModifiedTime, which isStale compares against the disk.
 */
package app.smartplaylist

import android.util.Xml
import app.helpers.LogTagged
import app.media2.FileUtils
import app.media2.MediaHelpers as RuleParser
import app.logging.logError
import app.dispatch3.MediaHelpers
import app.query.AlbumArtistAliases
import app.query.ArtistColumn
import app.query.GroupConcatField
import app.query.MultiQueryField
import app.query.NamedField
import app.query.RandomAggregateField
import app.query.TrackColumn
import app.util5.AppUtils
import query.EmptyProjection
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import query.QueryWhereGroup
import java.io.File
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

/**
 * groupBy defaults to 2, the same value load uses when the GroupBy element has no text.
 */
class SmartPlaylist(
    @JvmField var name: String = "Unknown",
    var order: Int = 0,
    var limit: Int = 0,
    var groupBy: Int = 2,
    val rules: ArrayList<ConfigElement> = ArrayList()
) : LogTagged {

    @JvmField
    var file: File? = null
    /**
     * Stays zero until load runs; isStale compares it with the file's current modification time.
     */
    var lastModifiedTime: Long = 0

    var ascending: Boolean = false
    /**
     * Selects whether buildQuery joins the rule projections with AND (true) or OR (false).
     */
    var matchAll: Boolean = true

    /**
     * Without an orderBy argument, the order comes from the order field shifted down by one: order
     * 0 gives -1 and a random aggregate, while order 3 looks up smartPlaylistField(2). An artist
     * field is swapped for the aliased album artist field, and the sort is descending unless
     * ascending is set.
     */
    @JvmOverloads
    fun buildQuery(
        columns: List<NamedField> = emptyList(),
        extGroupByPj: Projection = EmptyProjection(),
        orderBy: List<QueryOrderBy>? = null,
        groupBy: QueryGroupBy? = null
    ): QueryParams {
        val config = this
        val smartPlaylist = config

        // Reload the rules when the file changed on disk
        if (smartPlaylist.isStale()) {
            smartPlaylist.file?.let {
                // load appends to rules with addAll, so the list must be cleared first or every
                // reload would duplicate the rules.
                smartPlaylist.rules.clear()
                smartPlaylist.load(it)
            }
        }

        val fileWhereClause = LinkedHashSet<String>()
        // The same set, seeded with this playlist's own path, is handed to every rule's
        // createSnapshot call.
        smartPlaylist.file?.let { fileWhereClause.add(it.absolutePath) }

        var whereClause = smartPlaylist.rules.map { it.createSnapshot(fileWhereClause, smartPlaylist.groupBy) }

        // Drop empty projections
        whereClause = whereClause.filter { it !is EmptyProjection }

        // Multi-valued fields used by the rules need group-concatenated columns
        var aggregateGroupBy = whereClause.flatMap { it.columns.flatMap { whereClause -> if (whereClause.field is MultiQueryField) listOf(GroupConcatField(whereClause.field.field, asName = whereClause.field.fname)) else emptyList() } }

        // Rules are joined by AND or OR, then ANDed with the extra where clause
        val whereClause2 = listOf(extGroupByPj, if (whereClause.isEmpty()) EmptyProjection() else QueryWhereGroup(whereClause, if (smartPlaylist.matchAll) "AND" else "OR"))
            .filter { it !is EmptyProjection }
            .let {
                // With no rules and an empty extra projection this gives EmptyProjection; with
                // only one of them it gives that projection unwrapped; with both it ANDs them.
                when (it.size) {
                    0 -> EmptyProjection()
                    1 -> it.first()
                    else -> QueryWhereGroup(it, "AND")
                }
            }

        // Order
        val orderBy2 = orderBy ?: listOf(
            QueryOrderBy(
                (config.order - 1).let { if (it == -1) RandomAggregateField() else AppUtils.smartPlaylistField(it)!! }.let { if (it == ArtistColumn.ARTIST) AlbumArtistAliases.getAliasedAlbumArtistField() else it },
                !config.ascending
            )
        )

        // GroupBy
        val aggregateGroupBy2 = if (aggregateGroupBy.isNotEmpty()) groupBy ?: QueryGroupBy(listOf(TrackColumn.ID)) else null

        // Group-concatenated columns come first, then the caller's columns, and distinct drops any
        // that repeat.
        val columns2 = (aggregateGroupBy + columns).distinct()

        // When a rule uses a multi-valued field, results are grouped (by track ID unless the
        // caller passes a group-by), the filter moves into HAVING and WHERE stays empty.
        return if (aggregateGroupBy2 != null && whereClause2 !is EmptyProjection) {
            QueryParams(
                columns2,
                EmptyProjection(),
                orderBy2,
                aggregateGroupBy2.withHaving(
                    whereClause2 as? QueryWhereGroup ?: QueryWhereGroup(listOf(whereClause2), "AND")
                ),
                config.limit
            )
        } else if (groupBy != null && whereClause2 !is EmptyProjection) {
            // A caller-supplied group-by with no multi-valued fields gets the filter in both WHERE
            // and HAVING.
            QueryParams(
                columns2,
                whereClause2,
                orderBy2,
                groupBy.withHaving(
                    whereClause2 as? QueryWhereGroup ?: QueryWhereGroup(listOf(whereClause2), "AND")
                ),
                config.limit
            )
        } else {
            // With no filter, or with nothing to group by, the caller's groupBy (possibly null) is
            // passed through unchanged.
            QueryParams(
                columns2,
                whereClause2,
                orderBy2,
                groupBy,
                config.limit
            )
        }
    }

    /**
     * Two playlists are equal when both name and file match; rules and settings are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else if (other !is SmartPlaylist) false
        else name == other.name && file == other.file
    }

    /**
     * Combines the same two fields that equals compares, so equal playlists hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        return result
    }

    /**
     * True when no file is attached, so buildQuery tries a reload every time but skips it because
     * the file is null.
     */
    fun isStale(): Boolean {
        val file = file
        return file == null || lastModifiedTime != file.lastModified()
    }

    /**
     * file and lastModifiedTime are set before parsing, so after a failed parse isStale reports
     * the file as current until it changes again. Elements missing from the XML leave their fields
     * unchanged.
     */
    fun load(file: File) {
        this.file = file
        this.lastModifiedTime = file.lastModified()
        val dbFactory = DocumentBuilderFactory.newInstance()
        // Refuse DOCTYPE declarations so no external entities get resolved
        try {
            // setFeature throws ParserConfigurationException on parsers without this feature, and
            // the catch then turns off entity expansion instead.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            dbFactory.isExpandEntityReferences = false
        }
        try {
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc = dBuilder.parse(file)
            doc.documentElement.normalize()
            // Only the first SmartPlaylist element is read.
            val elements = doc.getElementsByTagName("SmartPlaylist")
            if (elements.length > 0) {
                val configElement = elements.item(0)
                val childNodes = configElement.childNodes
                for (i in 0 until childNodes.length) {
                    val childNode = childNodes.item(i)
                    // Unrecognised names, including the Version element that save writes, are
                    // skipped.
                    when (childNode.nodeName ?: "") {
                        "MatchAll" -> matchAll = childNode.firstChild.nodeValue?.toBoolean() ?: false
                        "Name" -> name = childNode.firstChild.nodeValue
                        "Limit" -> limit = childNode.firstChild.nodeValue?.toInt() ?: 0
                        "Rules" -> rules.addAll(RuleParser.parseGroups(childNode.childNodes).filterIsInstance<ConfigElement>())
                        "Ascending" -> ascending = childNode.firstChild.nodeValue?.toBoolean() ?: false
                        "GroupBy" -> groupBy = childNode.firstChild.nodeValue?.toInt() ?: 2
                        "Order" -> order = childNode.firstChild.nodeValue?.toInt() ?: 0
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a non-numeric Limit, is only logged, and fields assigned before
            // the failure keep their new values.
            logError("Error reading smart playlist", e)
        }
    }

    /**
     * Returns true only when both serialisation and the file write succeed. file is reassigned
     * even when saving fails.
     */
    fun save(file: File): Boolean {
        this.file = file
        val xmlWriter = StringWriter()
        try {
            val serializer = Xml.newSerializer()
            serializer.setOutput(xmlWriter)
            serializer.startDocument("UTF-8", true)
            serializer.startTag("", "SmartPlaylist")
            MediaHelpers.writeTextElement(serializer, "Version", "1")
            MediaHelpers.writeTextElement(serializer, "Name", name)
            MediaHelpers.writeTextElement(serializer, "Order", order.toString())
            MediaHelpers.writeTextElement(serializer, "Ascending", ascending.toString())
            MediaHelpers.writeTextElement(serializer, "Limit", limit.toString())
            MediaHelpers.writeTextElement(serializer, "MatchAll", matchAll.toString())
            MediaHelpers.writeTextElement(serializer, "GroupBy", groupBy.toString())
            serializer.startTag("", "Rules")
            // Each rule serialises itself inside the Rules element, and load reads that element
            // back through parseGroups.
            rules.forEach { it.writeToXml(serializer) }
            serializer.endTag("", "Rules")
            serializer.endTag("", "SmartPlaylist")
            serializer.endDocument()

            // Write to file
            AppUtils.ensureParentDirectory(file)
            FileUtils.writeText(file, xmlWriter.toString())
            return true
        } catch (e: Exception) {
            logError("Error saving smart playlist", e)
        }
        return false
    }

    /**
     * Shows only the name, which is what a display of the playlist would use.
     */
    override fun toString(): String {
        return name
    }
}
