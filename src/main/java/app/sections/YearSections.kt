package app.sections

import app.media.BaseFilter

/**
 * The fast-scroll sections of the year list: one section per first year of a row (a year, the
 * first year of a decade or of a range), with the number of rows in it, in list order.
 */
class YearSections(private val items: List<BaseFilter>) {
    fun toMap(): Map<String, Int> = items.groupingBy { it.getMinYearText() ?: "" }.eachCount()
}
