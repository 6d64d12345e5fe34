package search

/**
 * One change of a search box: the text typed so far, and whether the box was closed.
 */
class SearchEvent(@JvmField val text: CharSequence, @JvmField val closed: Boolean)
