/*
 * Holds the header settings that the editor fragment fills its form from and builds from it.
 */
package app.fennonia

data class FennoNiaHeaderInfo(
	val name: String,
	val order: Int,
	val isAscending: Boolean,
	val limit: Int,
	val isMatchAll: Boolean,
	val groupByField: Int)
