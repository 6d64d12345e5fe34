/*
 * Builds SQLite SELECT statements and their argument arrays for the library, queue, playlist-file
 * and bookmark tables, and wraps each in a SimpleSQLiteQuery. Most per-table entry points only
 * choose default fields and a table name, then hand off to buildQuery. buildQuery calls
 * prepareSelection once, or twice when a nested query serves as the FROM source. prepareSelection
 * moves aggregate filters into HAVING, derives JOIN clauses from every field the query touches,
 * and renders columns, WHERE, GROUP BY, ORDER BY and LIMIT. Arguments are gathered in the order
 * their placeholders appear in the SQL, so rendering and argument collection must change together.
 */
package query

import androidx.sqlite.db.SimpleSQLiteQuery
import app.helpers.LogTagged
import app.links.AlbumArtistAlbumColumn
import app.links.ArtistAlbumColumn
import app.links.ArtistTrackColumn
import app.links.ComposerAlbumColumn
import app.links.ComposerTrackColumn
import app.links.GenreTrackColumn
import app.mapping.resolveField
import app.query.AggregateField
import app.query.ArtistColumn as AlbumArtistColumn
import app.query.AlbumColumn
import app.query.AliasedField
import app.query.ArtistSearchColumn as ArtistColumn
import app.query.FenteBexColumn
import app.query.BookmarkColumn
import app.query.CollateNoCaseField
import app.query.ComposerColumn
import app.query.ConditionalField
import app.query.CustomQueryField as CustomOrderField
import app.query.MultiQueryField as CustomQueryField
import app.query.DistinctQueryField
import app.query.BlankField as EmptyField
import app.query.GenreColumn
import app.query.GroupConcatField
import app.query.IgnorePrefixField
import app.query.NamedField
import app.query.PlaylistFileColumn
import app.query.QueueColumn
import app.query.TrackColumn
import app.logging.logDebug
import app.logging.logError
import kotlin.reflect.KClass

/**
 * QueryBuilder
 * Builds SQL queries from query parameters.
 */
object QueryBuilder : LogTagged {

    /**
     * Core builder; a nested query becomes the source table of the outer one.
     */
    @JvmStatic
    fun buildQuery(
        params: QueryParams,
        table: String,
        fields: List<NamedField>,
        join: JoinProvider?
    ): SimpleSQLiteQuery {
        // The presence of a nested query decides between a single SELECT and a SELECT over a
        // parenthesised sub-select.
        val nestedQuery = params.nestedFromQuery
        if (nestedQuery == null) {
            val (sql, args) = prepareSelection(params, table, fields, join)
            val query = SimpleSQLiteQuery(sql, args)
            logDebug(sql)
            logDebug("Params: ${args.joinToString { it.toString() }}")
            return query
        }
        // nested query handling
        val (innerSql, innerArgs) = prepareSelection(nestedQuery, table, fields, join)
        // The inner SQL in parentheses becomes the outer table, and NoJoins keeps any join from
        // being attached to that derived table; resolveTable would throw on this name.
        val (outerSql, outerArgs) = prepareSelection(params, "($innerSql)", fields, NoJoins.INSTANCE)
        // Counts the placeholders in the outer select list, using the same distinct column list as
        // prepareSelection: each IgnorePrefixField binds one pattern per prefix, e.g. one such
        // field with two prefixes gives 2.
        val outerSelectCount = (params.columns + fields).distinct().sumOf { if (it is IgnorePrefixField) it.prefixes.size else 0 }
        // The sub-select sits in FROM, after the outer select list but before the outer WHERE, so
        // its arguments are spliced in between; e.g. outer [a, b, w] with count 2 and inner [x]
        // gives [a, b, x, w].
        val allArgs = arrayOf(*outerArgs.copyOfRange(0, outerSelectCount), *innerArgs, *outerArgs.copyOfRange(outerSelectCount, outerArgs.size))
        val query = SimpleSQLiteQuery(outerSql, allArgs)
        logDebug(outerSql)
        logDebug("Params: ${allArgs.joinToString { it.toString() }}")
        return query
    }

    /**
     * Prepares SQL statement and parameters for a query from config and options.
     */
    @JvmStatic
    fun prepareSelection(params: QueryParams, table: String, fields: List<NamedField>, join: JoinProvider?): Pair<String, Array<Any?>> {
        // Removes a field passed both in params and in the defaults, so it is selected once and
        // the prefix-argument count matches the SQL.
        val columns = (params.columns + fields).distinct()
        val groupBy = params.groupBy
        // Aggregate conditions can't stay in WHERE, they move to the HAVING part of the grouping
        val (where, grouping) = if (groupBy != null) {
            val whereGroup = params.whereGroup
            // Only clauses whose field is an AggregateField with isAggregate set count as
            // aggregates; they cannot be evaluated before grouping.
            val aggregates = whereGroup.columns().filter { clause ->
                val field = clause.field
                field is AggregateField && field.isAggregate
            }
            if (aggregates.isNotEmpty()) {
                // For a group, the non-aggregate clauses are regrouped with the same operator, or
                // become an EmptyProjection when none remain; a single aggregate clause leaves
                // nothing in WHERE.
                val remaining = when (whereGroup) {
                    is QueryWhereGroup -> {
                        val rest = whereGroup.columns().filter { clause ->
                            val field = clause.field
                            !(field is AggregateField && field.isAggregate)
                        }
                        if (rest.isNotEmpty()) QueryWhereGroup(rest, whereGroup.operator) else EmptyProjection()
                    }
                    is QueryWhereClause -> {
                        val field = whereGroup.field
                        if (field is AggregateField && field.isAggregate) EmptyProjection() else whereGroup
                    }
                    else -> whereGroup
                }
                // HAVING keeps the operator of the original group, while a lone clause falls back
                // to AND.
                val operator = if (whereGroup is QueryWhereGroup) whereGroup.operator else "AND"
                // The copy sets having to the moved aggregate clauses, replacing whatever having
                // the grouping carried before.
                Pair(remaining, groupBy.copy(having = QueryWhereGroup(aggregates, operator)))
            } else {
                Pair(whereGroup, groupBy)
            }
        } else {
            Pair(params.whereGroup, null)
        }
        val having = grouping?.having
        // Lists every clause that binds values, WHERE first and HAVING second, which matches their
        // placeholder order in the SQL; the same list drives join detection.
        val onColumns = if (having != null && having.columns().isNotEmpty()) {
            where.columns() + having.columns()
        } else {
            where.columns()
        }
        // An explicit provider takes precedence, and otherwise the table name must be one that
        // resolveTable knows, or it throws.
        val resolvedJoin = join ?: resolveTable(table)
        val orderBy = params.orderBy
        // Joins are derived from the selected, filtered and ordered fields together, so a filter
        // on another table still pulls in its join.
        val joinClause = buildWhereClause(columns, onColumns, orderBy, resolvedJoin).trim()
        // With any join present, every column is written with its table name; without joins, bare
        // expressions are used.
        val hasJoin = !joinClause.isBlank()
        val columnStr = columns.joinToString(", ") { if (hasJoin) fieldToSqlWithTable(it) else toSelectExpression(it) }.trim()
        val whereStr = (if (where.columns().isNotEmpty()) "WHERE " + whereSql(where, hasJoin) else "").trim()
        // Prefix-ignoring fields bind one "<prefix> %" pattern per prefix
        val selectArgs = columns.flatMap { field ->
            if (field is IgnorePrefixField) field.prefixes.map { "$it %" } else emptyList()
        }
        // A null value binds nothing, for operators that take no operand. A List binds one
        // argument per element, matching the "(?,?,…)" that whereSql writes.
        val whereArgs = onColumns.flatMap { clause ->
            val value = clause.value
            if (value != null) (value as? List<*>) ?: listOf(value) else emptyList()
        }
        // Each term as DescendingOrderMapper writes it: DESC where the order asks for it, and the
        // prefix-ignoring case statement whose patterns orderArgs binds.
        val orderClause = if (orderBy.isNotEmpty()) "ORDER BY " + orderBy.joinToString(", ") { DescendingOrderMapper(hasJoin).invoke(it) as String } else ""
        // Grouping fields follow the same qualification rule as the select list, and HAVING is
        // rendered by whereSql just like WHERE.
        val groupClause = grouping?.let { group ->
            val groupFields = group.fields.joinToString(", ") { if (hasJoin) fieldToSqlWithTable(it) else toSelectExpression(it) }
            val havingStr = if (group.having.columns().isNotEmpty()) "HAVING " + whereSql(group.having, hasJoin) else ""
            "GROUP BY $groupFields $havingStr"
        } ?: ""
        val limit = params.limit
        // An offset is only written together with a positive limit. For example, limit 20 and
        // offset 40 give "LIMIT 20 OFFSET 40", while limit 0 drops both.
        val limitClause = if (limit > 0 && params.offset > 0) {
            "LIMIT $limit OFFSET ${params.offset}"
        } else if (limit > 0) {
            "LIMIT $limit"
        } else {
            ""
        }
        // These patterns bind the prefix case statements inside ORDER BY, which come after every
        // WHERE and HAVING placeholder.
        val orderArgs = orderBy.flatMap { order ->
            val field = order.field
            if (field is IgnorePrefixField) field.prefixes.map { "$it %" } else emptyList()
        }
        // The concatenation order follows the SQL: select list, then WHERE and HAVING values, then
        // ORDER BY patterns.
        val args = (selectArgs + whereArgs + orderArgs).toTypedArray()
        // Every query uses DISTINCT, and any empty clause simply leaves extra spaces between the
        // parts.
        val sql = "SELECT DISTINCT $columnStr FROM $table $joinClause $whereStr $groupClause $orderClause $limitClause"
        return Pair(sql, args)
    }

    /**
     * Builds the queue query.
     */
    @JvmStatic
    fun queueQuery(params: QueryParams): SimpleSQLiteQuery {
        // These queue and track identifiers and positions are always selected, in addition to the
        // caller's columns.
        val fields = listOf(
            TrackColumn.ID,
            TrackColumn.URI,
            TrackColumn.NUMBER,
            QueueColumn.ID,
            QueueColumn.SHUFFLE_POSITION,
            QueueColumn.TRACK_POSITION
        )
        // Grouping on the track position yields one row per queue entry once artist and genre are
        // concatenated.
        val updatedParams = expandArtistGenre(params, QueueColumn.TRACK_POSITION)
        // A null join resolves "queue_table" to QueryFieldSets.
        return buildQuery(updatedParams, "queue_table", fields, null)
    }

    // --- join / aliasing helpers

    /**
     * Builds the JOIN clauses needed by the tables of the selected, filtered and ordered fields.
     */
    @JvmStatic
    fun buildWhereClause(fields: List<NamedField>, where: List<QueryWhereClause>, orderBy: List<QueryOrderBy>, join: JoinProvider): String {
        // Fields are first deduplicated, then mapped to their classes and deduplicated again. The
        // joins are then deduplicated by table, so a table needed by several fields is joined
        // once, in order of first appearance.
        return (fields + where.map { it.field } + orderBy.map { it.field })
            .asSequence()
            .distinct()
            .flatMap { fieldClasses(it) }
            .distinct()
            .flatMap { join.getJoins(it) }
            .distinctBy { it.table }
            .joinToString(" ") { it.sql }
    }

    /**
     * Returns the classes of the underlying fields, used to find the tables to join.
     */
    @JvmStatic
    fun fieldClasses(field: NamedField): List<KClass<out NamedField>> {
        // Wrapper fields unwrap recursively down to their columns, and a ConditionalField
        // contributes both its tested field and its alias. A GroupConcatField yields its inner
        // field's class directly, without unwrapping further.
        if (field is AggregateField) {
            return fieldClasses(field.field)
        }
        if (field is ConditionalField) {
            return fieldClasses(field.conditionalField) + fieldClasses(field.alias)
        }
        if (field is GroupConcatField) {
            return listOf(field.field::class)
        }
        if (field is AliasedField) {
            return fieldClasses(field.aliasedField)
        }
        if (field is DistinctQueryField) {
            return fieldClasses(field.field)
        }
        if (field is IgnorePrefixField) {
            return fieldClasses(field.field)
        }
        return listOf(field::class)
    }

    /**
     * Replaces artist and genre columns by concatenated ones, which needs a grouping on the given field.
     */
    @JvmStatic
    fun expandArtistGenre(params: QueryParams, groupField: NamedField): QueryParams {
        // Nothing changes unless the artist or genre column is selected.
        if (params.columns.any { it == ArtistColumn.ARTIST || it == GenreColumn.GENRE }) {
            val columns = params.columns.map {
                when (it) {
                    ArtistColumn.ARTIST -> GroupConcatField(ArtistColumn.ARTIST)
                    GenreColumn.GENRE -> GroupConcatField(GenreColumn.GENRE)
                    else -> it
                }
            }
            var groupBy = params.groupBy
            if (groupBy != null) {
                // A fixed grouping is kept as given; otherwise the group field is appended, at
                // most once.
                if (!groupBy.isFixed) {
                    groupBy = QueryGroupBy((groupBy.fields + groupField).distinct(), groupBy.having)
                }
            } else {
                // Without a grouping, the query groups on the given field alone.
                groupBy = QueryGroupBy(listOf(groupField))
            }
            // Rebuilt with the replaced columns and grouping, while every other parameter is
            // carried over.
            return QueryParams(columns, params.whereGroup, params.orderBy, groupBy, params.limit, params.nestedFromQuery, params.offset)
        }
        return params
    }

    /**
     * Translates a where condition to SQL.
     */
    @JvmStatic
    fun whereSql(where: Projection, withTable: Boolean): String = when (where) {
        is QueryWhereGroup -> "(" + where.clauses.joinToString(" ${where.operator} ") { whereSql(it, withTable) } + ")"
        is QueryWhereClause -> {
            // An AliasedField is referenced by aliasWithTable and a CustomQueryField by its raw
            // fname, whatever withTable says.
            val field = where.field
            val name = if (field is AliasedField) {
                field.aliasWithTable
            } else if (field is CustomQueryField) {
                field.fname
            } else if (withTable) {
                fieldToSqlWithTable(field)
            } else {
                toSelectExpression(field)
            }
            val value = where.value
            // A null value writes the operator alone. A List writes one placeholder per element,
            // e.g. three values give "(?,?,?)".
            if (value != null) {
                if (value is List<*>) {
                    "$name ${where.operator} (" + value.joinToString(",") { "?" } + ")"
                } else {
                    "$name ${where.operator} ?"
                }
            } else {
                "$name ${where.operator}"
            }
        }
        else -> ""
    }

    /**
     * Returns the join provider of a query table.
     */
    @JvmStatic
    fun resolveTable(table: String): JoinProvider {
        // Both "albumartists" and "albumartist_albums" map to AlbumArtistJoins.
        return when (table) {
            "tracks" -> TrackJoins
            "artists" -> ArtistJoins
            "albums" -> AlbumJoins
            "genres" -> GenreJoins
            "composers" -> ComposerJoins
            "albumartists" -> AlbumArtistJoins
            "albumartist_albums" -> AlbumArtistJoins
            "queue_table" -> QueryFieldSets
            "playlist_file_table" -> NoJoins.INSTANCE
            "bookmarks" -> BookmarkJoins
            else -> {
                // An unknown table is logged and then rejected with IllegalArgumentException.
                logError("$table is not a valid query table")
                throw IllegalArgumentException("$table is not a valid query table")
            }
        }
    }

    // --- SQL formatting utilities

    @JvmStatic
    fun valueToSql(value: Any?, withTable: Boolean): String {
        // Strings are inlined as literals with single quotes doubled, e.g. it's becomes 'it''s'.
        if (value is String) return "'${value.replace("'", "''")}'"
        // Fields render as SQL expressions, and any other value type renders as an empty string.
        if (value is NamedField) {
            return if (withTable) fieldToSqlWithTable(value) else toSelectExpression(value)
        }
        return ""
    }

    /**
     * Renders a field with its table name, recursing through the wrapper types before mapping a
     * plain column class to its table.
     */
    @JvmStatic
    fun fieldToSqlWithTable(field: NamedField): String {
        if (field is EmptyField) {
            return ""
        }
        // Aggregates wrap the qualified inner column, e.g. COUNT over a track column x gives
        // "COUNT(tracks.x)".
        if (field is AggregateField) {
            return "${field.function}(${fieldToSqlWithTable(field.field)})"
        }
        if (field is GroupConcatField) {
            return "GROUP_CONCAT(DISTINCT ${fieldToSqlWithTable(field.field)}) AS ${field.fname}"
        }
        // The comparison operator and value are written into the SQL as they stand rather than
        // bound, and only ifTrue and ifFalse pass through valueToSql.
        if (field is ConditionalField) {
            return "CASE WHEN ${fieldToSqlWithTable(field.conditionalField)} ${field.oper} ${field.value} THEN " +
                "${valueToSql(field.ifTrue, true)} ELSE ${valueToSql(field.ifFalse, true)} END AS ${field.fname}"
        }
        // Written without any table name, even when joins are present.
        if (field is CollateNoCaseField) {
            return "${field.fname} COLLATE NOCASE"
        }
        if (field is AliasedField) {
            return "${fieldToSqlWithTable(field.aliasedField)} AS ${field.alias}"
        }
        if (field is DistinctQueryField) {
            return "DISTINCT ${fieldToSqlWithTable(field.field)}"
        }
        // The inner field passes through resolveField before qualification, and the case
        // statement's prefix patterns are bound by selectArgs or orderArgs.
        if (field is IgnorePrefixField) {
            val statement = field.generateCaseStatement(fieldToSqlWithTable(resolveField(field.field)))
            return field.alias?.let { "$statement AS $it" } ?: statement
        }
        // Each plain column class maps to exactly one table name, and an unmatched type is logged
        // and throws.
        val table = when (field) {
            is TrackColumn -> "tracks"
            is ArtistColumn -> "artists"
            is AlbumArtistColumn -> "albumartists"
            is GenreColumn -> "genres"
            is AlbumColumn -> "albums"
            is BookmarkColumn -> "bookmarks"
            is QueueColumn -> "queue_table"
            is FenteBexColumn -> "auto_dj_table"
            is PlaylistFileColumn -> "playlist_file_table"
            is ArtistTrackColumn -> "artist_tracks"
            is GenreTrackColumn -> "genre_tracks"
            is ArtistAlbumColumn -> "artist_albums"
            is AlbumArtistAlbumColumn -> "albumartist_albums"
            is ComposerColumn -> "composers"
            is ComposerTrackColumn -> "composer_tracks"
            is ComposerAlbumColumn -> "composer_albums"
            else -> {
                logError("$field is not a valid query field")
                throw IllegalArgumentException("$field is not a valid query field")
            }
        }
        return "$table.${field.fname}"
    }

    /**
     * Produces the SQL for one ordering term. It strips an IgnorePrefixField wrapper, uses
     * aliasWithTable for aliases and a custom order field's fname as written, and otherwise
     * follows withTable.
     */
    @JvmStatic
    fun orderTerm(field: QueryOrderBy, withTable: Boolean): String {
        var column = field.field
        if (column is IgnorePrefixField) {
            column = column.field
        }
        if (column is AliasedField) {
            return column.aliasWithTable
        }
        if (column is CustomOrderField) {
            return column.fname
        }
        return if (withTable) fieldToSqlWithTable(column) else toSelectExpression(column)
    }

    /**
     * The unqualified counterpart of fieldToSqlWithTable. Here an AliasedField uses the inner
     * field's fname directly, and a CollateNoCaseField falls through to its plain fname.
     */
    @JvmStatic
    fun toSelectExpression(field: NamedField): String {
        if (field is EmptyField) {
            return ""
        }
        if (field is AggregateField) {
            return "${field.function}(${toSelectExpression(field.field)})"
        }
        if (field is GroupConcatField) {
            return "GROUP_CONCAT(DISTINCT ${toSelectExpression(field.field)}) AS ${field.fname}"
        }
        if (field is ConditionalField) {
            return "CASE WHEN ${toSelectExpression(field.conditionalField)} ${field.oper} ${field.value} THEN " +
                "${valueToSql(field.ifTrue, false)} ELSE ${valueToSql(field.ifFalse, false)} END AS ${field.fname}"
        }
        if (field is DistinctQueryField) {
            return "DISTINCT ${toSelectExpression(field.field)}"
        }
        if (field is AliasedField) {
            return "${field.aliasedField.fname} AS ${field.alias}"
        }
        if (field is IgnorePrefixField) {
            val statement = field.generateCaseStatement(toSelectExpression(resolveField(field.field)))
            return field.alias?.let { "$statement AS $it" } ?: statement
        }
        return field.fname
    }

    /**
     * The artists table is aliased as albumartists, and AlbumArtistJoins is passed explicitly
     * because resolveTable does not know this table string.
     */
    @JvmStatic
    fun albumArtistsQuery(params: QueryParams): SimpleSQLiteQuery {
        val fields = listOf(AlbumArtistColumn.ID, AlbumArtistColumn.ART)
        return buildQuery(params, "artists as albumartists", fields, AlbumArtistJoins)
    }

    /**
     * A null join lets resolveTable choose AlbumJoins.
     */
    @JvmStatic
    fun albumsQuery(params: QueryParams): SimpleSQLiteQuery {
        val fields = listOf(AlbumColumn.ID, AlbumColumn.ART, AlbumColumn.YEAR)
        return buildQuery(params, "albums", fields, null)
    }

    /**
     * A null join falls back to ArtistJoins through resolveTable.
     */
    @JvmStatic
    fun artistsQuery(params: QueryParams, join: NoJoins?): SimpleSQLiteQuery {
        val fields = listOf(ArtistColumn.ID, ArtistColumn.ART)
        return buildQuery(params, "artists", fields, join)
    }

    /**
     * A null join lets resolveTable choose ComposerJoins.
     */
    @JvmStatic
    fun composersQuery(params: QueryParams): SimpleSQLiteQuery {
        val fields = listOf(ComposerColumn.ID)
        return buildQuery(params, "composers", fields, null)
    }

    /**
     * A null join lets resolveTable choose GenreJoins.
     */
    @JvmStatic
    fun genresQuery(params: QueryParams): SimpleSQLiteQuery {
        val fields = listOf(GenreColumn.ID)
        return buildQuery(params, "genres", fields, null)
    }

    /**
     * Resolves to NoJoins, so playlist-file columns are never written with their table name.
     */
    @JvmStatic
    fun playlistFileQuery(params: QueryParams): SimpleSQLiteQuery {
        val fields = listOf(PlaylistFileColumn.ID, PlaylistFileColumn.URI)
        return buildQuery(params, "playlist_file_table", fields, null)
    }

    /**
     * The params with one more ordering term on the given field, after the caller's own, so that
     * rows with equal sort keys keep a stable order.
     */
    @JvmStatic
    fun withOrderColumn(params: QueryParams, field: NamedField): QueryParams =
        params.copy(orderBy = params.orderBy + QueryOrderBy(field, false))

    /**
     * Delegates to withOrderColumn, so the result is identical.
     */
    @JvmStatic
    fun withSortColumn(params: QueryParams, field: NamedField): QueryParams = withOrderColumn(params, field)

    /**
     * Delegates to withOrderColumn, so the result is identical.
     */
    @JvmStatic
    fun appendOrderColumn(params: QueryParams, field: NamedField): QueryParams = withOrderColumn(params, field)

    /**
     * Selects all columns of a table filtered by the given condition.
     */
    @JvmStatic
    fun buildSimpleQuery(table: String, where: Projection, join: NoJoins?): SimpleSQLiteQuery {
        // With no selected or ordered fields, the joins come only from the fields in the filter.
        val joins = buildWhereClause(emptyList(), where.columns(), emptyList(), join ?: resolveTable(table)).trim()
        val hasJoin = !joins.isBlank()
        val whereStr = (if (where.columns().isNotEmpty()) "WHERE " + whereSql(where, hasJoin) else "").trim()
        // Arguments are collected as in prepareSelection: nothing for null values, and one
        // argument per element for lists.
        val params = where.columns().flatMap { clause ->
            val value = clause.value
            if (value != null) (value as? List<*>) ?: listOf(value) else emptyList()
        }.toTypedArray()
        // SELECT * over joined tables returns the columns of every joined table.
        val sql = "SELECT DISTINCT * FROM $table $joins $whereStr"
        val query = SimpleSQLiteQuery(sql, params)
        logDebug(sql)
        logDebug("Params: ${params.joinToString { it.toString() }}")
        return query
    }
}
