/*
 * Wraps a single art URL, which may be null.
 */
package app.event

data class DetailsArtEvent(val artUrl: String?)
