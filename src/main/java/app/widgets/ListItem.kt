package app.widgets

import app.info.view.ThemeMode
import app.text.MarkupFormatter
import app.text.TagFormatter
import app.query.NamedField

/**
 * The row model of the library lists, the metadata views and the widgets: for one view type
 * (the list or grid mode it was made for), the lines of a row, each line an array of column
 * templates in the markup syntax ("<align=left><size=16>%tn%. %tr%"). bind() fills the templates
 * from one item (a ThemeMode) into the texts that CustomMetadataView shows.
 *
 * Saved with Gson (MetadataStore), so the state is plain fields.
 */
open class ListItem @JvmOverloads constructor(@JvmField var viewType: Int = 0) {

    /** One entry per line, one template per column. */
    private var lines: MutableList<Array<String>> = ArrayList()

    /** 0 keeps the view's own background setting, any other value replaces it. */
    @JvmField
    var coloredBackground: Int = 0

    /** The texts of the last bind, one entry per line. */
    @Transient
    private var texts: MutableList<Array<CharSequence>> = ArrayList()

    /** The lines, each an array of column templates. */
    val rows: List<Array<String>>
        get() = lines

    /** The number of lines. */
    fun count(): Int = lines.size

    /**
     * The tokens ("%ar%") the lines use that are among [unavailable], the tokens a screen cannot
     * show. Tokens pair up their percent signs from the left, as TagFormatter.fieldsIn reads them.
     */
    fun missingFields(unavailable: Set<String>): Set<String> =
        lines.flatMap { line -> Regex("%[^%]*%").findAll(line.joinToString("")).map { it.value }.toList() }
            .filterTo(LinkedHashSet()) { it in unavailable }

    /** The database columns the lines read (TagFormatter.fieldsIn); none for a line that does not parse. */
    val fields: List<NamedField>
        get() = lines.flatMap { line ->
            try {
                TagFormatter.fieldsIn(line.joinToString("")).filterIsInstance<NamedField>()
            } catch (e: MarkupFormatter.FormatException) {
                emptyList()
            }
        }.distinct()

    val lineCount: Int
        get() = lines.size

    /** The first column of the first line; setting it makes it the only line. */
    var text: String
        get() = lines.firstOrNull()?.firstOrNull() ?: ""
        set(value) {
            lines.clear()
            lines.add(arrayOf(value))
        }

    fun addRow(columns: Array<String>) {
        lines.add(columns)
    }

    /** Adds a line of one column. */
    fun addLine(line: String) {
        lines.add(arrayOf(line))
    }

    /** Adds a line of one column, drawn in the accent colour and bold when [accent] is set. */
    fun addLine(line: String, accent: Boolean) {
        lines.add(arrayOf(if (accent) "<color=accent><b>$line" else line))
    }

    /** Adds a line whose columns are [columns]. */
    fun setLines(columns: Array<String>) {
        lines.add(columns)
    }

    /** Replaces line [index] by one column, adding lines as needed. */
    fun setLine(index: Int, line: String) {
        while (lines.size <= index) lines.add(arrayOf(""))
        lines[index] = arrayOf(line)
    }

    fun getLine(index: Int): String = lines.getOrNull(index)?.joinToString(" ") ?: ""

    /** Adds a line whose columns are [columns], laid side by side. */
    fun setColumns(columns: Array<String>) = addRow(columns)

    /** Makes [line] the only line, of one column. */
    fun setLine(line: String) {
        text = line
    }

    /** The tokens the lines use that a screen cannot show (see [missingFields]). */
    fun getIllegalVariables(unavailable: Set<String>): Set<String> = missingFields(unavailable)

    /** Drops the lines whose columns are all blank, before the model is saved. */
    fun finalizeLines() {
        lines.removeAll { row -> row.all { it.isBlank() } }
    }

    /** A single line with [label] as its text. */
    fun setLabel(label: String) {
        text = label
    }

    /**
     * Replaces the lines by those of [format], one line per line of text. With [accent] each line
     * is drawn in the accent colour and bold.
     */
    fun applyFormat(format: String?, accent: Boolean) {
        lines.clear()
        for (line in (format ?: "").split('\n')) {
            if (line.isBlank()) continue
            lines.add(arrayOf(if (accent) "<color=accent><b>$line" else line))
        }
    }

    fun parseLines(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun parse(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setFormat(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setMetadataModel(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setMetadata(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun configure(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setFilter(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setValue(format: String?, accent: Boolean) = applyFormat(format, accent)

    fun setTitle(titleRaw: String?, needsHighlight: Boolean) = applyFormat(titleRaw, needsHighlight)

    fun setText(format: String?, accent: Boolean) = applyFormat(format, accent)

    /** Makes [template] the only line. */
    fun setFormat(template: String) {
        text = template
    }

    var template: String
        get() = text
        set(value) {
            text = value
        }

    /** Adds a line of one column. */
    fun add(line: String) = addLine(line)

    /** The lines as the text applyFormat reads. */
    fun toFormat(): String = lines.joinToString("\n") { it.joinToString("") }

    companion object {
        /** The item's content: its lines as one format text. */
        @JvmStatic
        fun getContent(item: ListItem): String = item.toFormat()
    }

    /**
     * Builds the texts of every line from [item]'s values, in the colours of [textColors] (theme
     * attribute to colour). A template that does not parse is shown as it is.
     */
    fun bind(item: Any?, textColors: Map<Int, Int>) {
        val source = item as? ThemeMode ?: PlainSource(item)
        val built = ArrayList<Array<CharSequence>>(lines.size)
        for (line in lines) {
            built.add(Array(line.size) { i ->
                try {
                    MarkupFormatter.parse(line[i], textColors, source)
                } catch (e: MarkupFormatter.FormatException) {
                    line[i]
                }
            })
        }
        texts = built
    }

    fun update(item: Any?, textColors: Map<Int, Int>) = bind(item, textColors)

    fun setMetadata(item: Any?, textColors: Map<Int, Int>) = bind(item, textColors)

    fun applyColors(item: Any?, textColors: Map<Int, Int>) = bind(item, textColors)

    /** The built texts of line [index]; empty texts before the first bind. */
    fun getRow(index: Int): Array<CharSequence> =
        texts.getOrNull(index) ?: Array(lines.getOrNull(index)?.size ?: 0) { "" }

    fun getTexts(index: Int): Array<CharSequence> = getRow(index)

    /**
     * Line [index] on its own: a one-line item of the same view type and background holding that
     * line's templates and, after a bind, its built texts (its getRow(0)).
     */
    fun getItem(index: Int): ListItem {
        val item = ListItem(viewType)
        item.coloredBackground = coloredBackground
        lines.getOrNull(index)?.let { item.lines.add(it) }
        texts.getOrNull(index)?.let { item.texts.add(it) }
        return item
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListItem) return false
        if (viewType != other.viewType || coloredBackground != other.coloredBackground) return false
        if (lines.size != other.lines.size) return false
        return lines.indices.all { lines[it].contentEquals(other.lines[it]) }
    }

    override fun hashCode(): Int {
        var result = viewType
        for (line in lines) result = 31 * result + line.contentHashCode()
        return result
    }

    /** The model's format text: what a chosen model is stored and handed back as (ObjectPreference, "metadataSelectModel"). */
    override fun toString(): String = toFormat()

    /** Values for an item that is not a ThemeMode: its text is its title. */
    private class PlainSource(private val item: Any?) : ThemeMode() {
        override fun getTitle(): String = item?.toString() ?: ""
    }
}
